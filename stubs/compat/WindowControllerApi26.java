/* Stand-in for AndroidX Core's window controller on API 26-29. */
package compat;

import android.view.View;
import android.view.Window;

public class WindowControllerApi26 extends WindowControllerBase {
    public WindowControllerApi26(Window window) {
        super(window);
    }

    @Override
    public void updateNavigationBars() {
        clearFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
