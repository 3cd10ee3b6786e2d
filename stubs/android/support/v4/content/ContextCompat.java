/*
 * Replacement for the Android support library's ContextCompat (no registry here serves it):
 * only checkSelfPermission, answered by the platform's own check for this app.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
