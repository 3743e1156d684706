/* Stand-in for AndroidX Core's window controller below API 26: light status bar icons. */
package compat;

import android.view.View;
import android.view.Window;

import support.WindowControllerCompat;

public class WindowControllerBase extends WindowControllerCompat {
    public WindowControllerBase(Window window) {
        super(window);
    }

    protected final void clearFlag(int flag) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flag);
    }

    @Override
    public void updateStatusBars() {
        clearFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void updateNavigationBars() {
    }
}
