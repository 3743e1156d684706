/* Stand-in for Kotlin's setOf. */
package app.support;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        // Always returns a new mutable LinkedHashSet, whereas Kotlin gives an immutable set for
        // zero or one items.
        return new LinkedHashSet<>(Arrays.asList(items));
    }
}
