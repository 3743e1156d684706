/* Stand-in for AndroidX Core's ViewCompat.setOnApplyWindowInsetsListener. */
package compat;

import android.view.View;

public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    public static void setInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
