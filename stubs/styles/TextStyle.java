/* Stand-in for AndroidX Core's NotificationCompat.BigTextStyle. */
package styles;

public final class TextStyle {
    public CharSequence bigText;

    public TextStyle(int kind, boolean unused) {
    }
}
