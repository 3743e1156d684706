/* Stand-in for Kotlin's string template concatenation: the message, then the value. */
package format;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(int value, String message) {
        return message + value;
    }
}
