/* Stand-in for Kotlin's Intrinsics: lateinit checks and null-safe equality. */
package checks;

public final class Lateinit {
    private Lateinit() {
    }

    public static void throwUninitialized(String name) {
        // Throws IllegalStateException, whereas Kotlin throws UninitializedPropertyAccessException
        // with this message.
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
