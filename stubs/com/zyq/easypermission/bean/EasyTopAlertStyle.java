// Stand-in for the EasyPermission library's top alert style (not served).
package com.zyq.easypermission.bean;

public class EasyTopAlertStyle {
    public enum AlertStyle { STYLE_DEFAULT }

    public EasyTopAlertStyle(AlertStyle style) {
    }
}
