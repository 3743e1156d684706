/* Stand-in for Kotlin's text helpers (StringsKt). */
package app.text;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            // Uses Character.isWhitespace, so a no-break space counts as text here, unlike
            // Kotlin's isBlank.
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String trim(String text) {
        return text.strip();
    }

    public static String trimStart(String text, char c) {
        int start = 0;
        while (start < text.length() && text.charAt(start) == c) {
            start++;
        }
        return text.substring(start);
    }

    public static String trimChar(String text, char c) {
        String rest = trimStart(text, c);
        int end = rest.length();
        while (end > 0 && rest.charAt(end - 1) == c) {
            end--;
        }
        return rest.substring(0, end);
    }

    public static int indexOf(CharSequence text, String other, int from) {
        return text.toString().indexOf(other, from);
    }
}
