/*
 * Base class for Robolectric tests that drive the real MainActivity. Before each test it installs
 * DeviceKeyStore and marks the active network as a validated internet connection. launch() then
 * starts the activity from a launcher intent and answers its first permission request with one
 * denial. The helpers expose the bridge registered under RennovexNative, read the last evaluated
 * script and parse its callback argument, and pump the main looper while work comes back from
 * other threads.
 */
package site.rennovex.sms;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

import keystore.DeviceKeyStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import site.rennovex.sms.bridge.RennovexJsBridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the launcher does, on a device that is online and has the keystore. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ConnectivityManager connectivity;
    /**
     * The controller is kept so tests can deliver later intents, such as a notification tap, to
     * the same activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpDevice() {
        DeviceKeyStore.install();
        connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Tests start online. capabilities(false) gives an internet network that lacks VALIDATED.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities(true));
    }

    protected static NetworkCapabilities capabilities(boolean validated) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return capabilities;
    }

    protected MainActivity launch(Intent intent) {
        // An explicit component makes the intent resolve to MainActivity, as the launcher's does.
        intent.setClassName("site.rennovex.sms", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // -1 is PERMISSION_DENIED. The activity's launch-time permission request is answered with
        // one denial.
        answerPermissions(-1);
        return activity;
    }

    /** Answers the pending permission dialog as the system does when the user taps. */
    protected void answerPermissions(int... grants) {
        answerPermissions(activity, grants);
    }

    protected static void answerPermissions(Activity target, int... grants) {
        ShadowActivity.PermissionsRequest asked = shadowOf(target).getLastRequestedPermission();
        // Sends back what the system permission screen returns: Activity's requestPermissions
        // result key, RESULT_OK (-1), and the names with their results. grants pair with
        // requestedPermissions by position, so answerPermissions(-1, -1) denies two.
        shadowOf(target).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, -1,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected RennovexJsBridge bridge() {
        // The name must match the one the activity registers on its WebView.
        return (RennovexJsBridge) shadowOf(activity.webView).getJavascriptInterface("RennovexNative");
    }

    protected String lastScript() {
        // Returns null when no script has run, which the location test relies on.
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /** The JSON that the page's function got in the last script the app ran. */
    protected JSONObject lastReply(String function) throws JSONException {
        String script = lastScript();
        // Strips "fn(" and ");". For portal.onLocation({"a":1}); the function name is 17
        // characters, so parsing starts at index 18 and stops 2 characters before the end.
        assertTrue(script, script.startsWith(function + "(") && script.endsWith(");"));
        return new JSONObject(script.substring(function.length() + 1, script.length() - 2));
    }

    protected static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request with fixed answers: never a redirect, always with a gesture, no
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Stops after at most 1500 rounds of a 10 ms sleep plus idle, about 15 seconds, and
        // returns without failing. The caller must assert the condition afterwards.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
