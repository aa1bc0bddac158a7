// Stand-in for the EasyPermission library (not served on Maven Central): only the members the app calls,
// plain no-ops, since it only styles the permission dialogs.
package com.zyq.easypermission;

import android.app.Application;

import com.zyq.easypermission.bean.EasyAppSettingDialogStyle;
import com.zyq.easypermission.bean.EasyTopAlertStyle;

public class EasyPermissionHelper {
    private static final EasyPermissionHelper INSTANCE = new EasyPermissionHelper();

    public static EasyPermissionHelper getInstance() {
        return INSTANCE;
    }

    public EasyPermissionHelper init(Application application) {
        return this;
    }

    public EasyPermissionHelper setDialogStyle(EasyAppSettingDialogStyle style) {
        return this;
    }

    public EasyPermissionHelper setTopAlertStyle(EasyTopAlertStyle style) {
        return this;
    }
}
