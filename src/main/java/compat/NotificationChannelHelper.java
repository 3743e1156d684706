/*
 * Supplies pieces for the app's alert notifications: a high-importance channel, its description
 * and its alert behaviour set through separate calls, and a default-amplitude one-shot vibration.
 * Nothing here registers the channel; the caller applies both setting methods and then registers
 * it.
 */
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;

/** The app's "rennovex_alerts" channel, and the one-shot vibration for vibrate. */
public final class NotificationChannelHelper {
    private NotificationChannelHelper() {
    }

    /** Nothing to prepare: the channel is built fresh each time and creating it again is harmless. */
    public static void prepare() {
    }

    public static NotificationChannel createChannel() {
        // Once a channel is registered, the system keeps the user-visible settings it was first
        // created with. Importance, vibration and lights therefore have to be set before
        // registration.
        return new NotificationChannel("rennovex_alerts", "Campus Alerts", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void applySettings(NotificationChannel channel) {
        channel.setDescription("Alerts and reminders from the school portal");
    }

    public static void applyAlertSettings(NotificationChannel channel) {
        channel.enableVibration(true);
        channel.enableLights(true);
    }

    public static VibrationEffect oneShot(long durationMs) {
        // createOneShot throws IllegalArgumentException when durationMs is zero or negative.
        return VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
