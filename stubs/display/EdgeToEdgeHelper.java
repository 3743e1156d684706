/* Stand-in for AndroidX Activity's EdgeToEdge: content drawn behind transparent system bars. */
package display;

import android.graphics.Color;
import android.view.Window;

public final class EdgeToEdgeHelper {
    private EdgeToEdgeHelper() {
    }

    public static void enableEdgeToEdge30(Window window) {
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void enableEdgeToEdge35(Window window) {
        enableEdgeToEdge30(window);
        window.setNavigationBarContrastEnforced(false);
    }
}
