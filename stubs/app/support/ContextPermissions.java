/* Stand-in for AndroidX Core's ContextCompat: permission checks and the main executor. */
package app.support;

import android.content.Context;
import android.os.Process;

import java.util.concurrent.Executor;

public final class ContextPermissions {
    private ContextPermissions() {
    }

    public static int checkPermission(Context context, String permission) {
        // No null check on the permission here, unlike ContextCompat's checkSelfPermission.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static Executor mainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
