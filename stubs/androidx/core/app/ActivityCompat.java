// Stand-in for androidx.core's ActivityCompat (androidx is not served here): only checkSelfPermission,
// which asks the context whether this process holds the permission.
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
