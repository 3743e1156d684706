/*
 * Drives RennovexJsBridge inside a launched MainActivity and checks what reaches the platform. It
 * covers device info fields, vibration clamping, notification posting and its tap intent, the
 * share chooser, and location replies to a page callback. Permissions, biometrics, location fixes
 * and services are controlled through Robolectric shadows. Page replies are read from the last
 * script the WebView evaluated.
 */
package site.rennovex.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import site.rennovex.sms.bridge.RennovexJsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTestBase {
    /**
     * The runtime permission required before posting notifications.
     */
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private ShadowBiometricManager biometrics() {
        return Shadow.extract(activity.getSystemService(BiometricManager.class));
    }

    @Test
    public void deviceInfoReportsPlatformBiometricsAndSavedLogin() throws Exception {
        launch();
        RennovexJsBridge bridge = bridge();
        assertTrue(bridge.isNativeApp());
        // With biometrics unavailable and no saved values, both flags are false.
        biometrics().setCanAuthenticate(false);
        JSONObject info = new JSONObject(bridge.getDeviceInfo());
        assertEquals("android", info.getString("platform"));
        assertEquals(35, info.getInt("sdkInt"));
        assertFalse(info.getBoolean("biometricAvailable"));
        assertFalse(info.getBoolean("hasSavedBiometric"));
        biometrics().setCanAuthenticate(true);
        // Any non-null cred_cipher and cred_iv count as a saved login here; nothing is decrypted.
        activity.getSharedPreferences("rennovex_secure_creds", 0).edit().putString("cred_cipher", "AA").putString("cred_iv", "BB").apply();
        info = new JSONObject(bridge.getDeviceInfo());
        assertTrue(info.getBoolean("biometricAvailable") && info.getBoolean("hasSavedBiometric"));
        assertTrue(bridge.isBiometricAvailable());
    }

    @Test
    public void vibrateIsClampedBetween15And500Milliseconds() {
        launch();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // 3 ms is raised to 15, and 60000 ms is lowered to 500.
        bridge().vibrate(3);
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        bridge().vibrate(60_000);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void notificationIsPostedOnlyWithPermissionAndItsTapOpensTheDeepLink() {
        launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Without the notification permission nothing is posted.
        bridge().showNotification("Fees", "Term fees are due", "/fees");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        // A title of one space is replaced by a fixed title, and a null link leads to the
        // dashboard page.
        bridge().showNotification(" ", "Term fees are due", null);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("rennovex_alerts", notification.getChannelId());
        assertEquals("Acme Portal", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Term fees are due", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        // Auto-cancel removes the notification once it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The saved tap intent is delivered to the running activity as a new intent, which loads
        // the dashboard.
        controller.newIntent(tap);
        assertEquals("https://school-portal.example/dashboard", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void shareTextOpensAChooserWithTextAndUrl() {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The url is appended to the text on a new line, and the chooser is titled with the title.
        bridge().shareText("Exam notice", "Maths exam on Monday", "https://school-portal.example/exams");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Exam notice", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Maths exam on Monday\nhttps://school-portal.example/exams", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void currentLocationGoesToThePageCallbackOrAnErrorDoes() throws Exception {
        launch();
        // A callback name containing characters such as '(' and ';' is refused, so no script runs
        // at all.
        bridge().getCurrentLocation("alert(1);x");
        assertEquals(null, lastScript());
        bridge().getCurrentLocation("portal.onLocation");
        // One denial for each location permission requested produces the "Location permission
        // denied" reply.
        answerPermissions(-1, -1);
        assertEquals("portal.onLocation({\"success\":false,\"error\":\"Location permission denied\"});", lastScript());
        // Coarse permission alone is enough to proceed. With no last known fix the reply is
        // "Location unavailable".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        bridge().getCurrentLocation("portal.onLocation");
        assertTrue(lastScript(), lastScript().contains("Location unavailable"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.9271);
        here.setLongitude(79.8612);
        here.setAccuracy(25f);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Spaces around the callback name are trimmed, so the reply still goes to
        // portal.onLocation.
        bridge().getCurrentLocation(" portal.onLocation ");
        JSONObject reply = lastReply("portal.onLocation");
        assertEquals(6.9271, reply.getDouble("latitude"), 1e-9);
        assertEquals(79.8612, reply.getDouble("longitude"), 1e-9);
        // The 25f accuracy widens exactly to 25.0 in the reply.
        assertEquals(25.0, reply.getDouble("accuracy"), 1e-9);
    }
}
