/* Stand-in for AndroidX Core's window controller on API 35. */
package compat;

import android.view.Window;

public class WindowControllerApi35 extends WindowControllerApi30 {
    public WindowControllerApi35(Window window) {
        super(window);
    }
}
