/* Stand-in for AndroidX Core's window controller on API 30 and later. */
package compat;

import android.view.Window;
import android.view.WindowInsetsController;

import support.WindowControllerCompat;

public class WindowControllerApi30 extends WindowControllerCompat {
    public WindowControllerApi30(Window window) {
        super(window);
    }

    /**
     * Always clears the flag, where AndroidX's setter takes a boolean.
     */
    @Override
    public void updateStatusBars() {
        window.getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void updateNavigationBars() {
        window.getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
