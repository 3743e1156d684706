/* Stand-in for AndroidX Core's ViewCompat view map. */
package compat;

import java.util.WeakHashMap;

public final class ViewCache {
    public static final WeakHashMap views = new WeakHashMap();

    private ViewCache() {
    }
}
