/* Stand-in for AndroidX helpers: a no-op result listener, the insets listener that keeps
   content clear of the system bars, and the checks that raise with a message. */
package androidx.lifecycle;

import android.view.View;
import android.view.WindowInsets;

import results.ResultListener;

public final class SupportCallbacks implements ResultListener, View.OnApplyWindowInsetsListener {

    @Override
    public void onResult(Object result) {
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }

    public static void throwIllegalArgument(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalState(Object value, String message) {
        throw new IllegalStateException(message + value);
    }
}
