/* Stand-in for CameraX's Logger. */
package app.support;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {
    }

    public static void debug(String tag, String message) {
        // Logs every message, whereas CameraX's Logger first checks the tag's log level.
        Log.d(tag, message);
    }
}
