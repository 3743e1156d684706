/* Stand-in for AndroidX Core's WindowInsetsControllerCompat: light bar content for the app's
   dark background. */
package support;

import android.view.Window;

public abstract class WindowControllerCompat {
    public final Window window;

    protected WindowControllerCompat(Window window) {
        this.window = window;
    }

    public abstract void updateStatusBars();

    public abstract void updateNavigationBars();
}
