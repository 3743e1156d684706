/*
 * Tests MainActivity's WebView shell under Robolectric: splash timing, deep links, connectivity
 * changes, the load-error panel, pull to refresh, link routing, back handling and edge-to-edge
 * insets. Most tests call the activity's WebViewClient or network callbacks directly and then
 * advance the paused main looper with idle or idleFor, because the activity posts its UI changes
 * and delayed fades there. Assertions read the activity's own view fields and lastBackTime
 * directly.
 */
package site.rennovex.sms;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Network;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    /**
     * Portal start page, and the URL every invalid or empty deep link falls back to.
     */
    private static final String START = "https://school-portal.example/";

    /**
     * A fixed host-lookup failure used for every error call, so only the request passed with it
     * decides whether the panel appears.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Advances the paused main looper's clock, so delayed posts such as the splash fade run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsSplashOverPortalAsksForNotificationsAndFadesAfterDelay() {
        launch();
        // The splash covers the portal while it loads.
        assertEquals(View.VISIBLE, activity.splashOverlay.getVisibility());
        assertEquals(START, shadowOf(activity.webView).getLastLoadedUrl());
        // The notification channel is created at start, and the notification permission is
        // requested.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("rennovex_alerts"));
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, activity.offlineBanner.getVisibility());
        // At 2400 ms the splash is still up, and by 2900 ms it is gone, so the timed fade finishes
        // between the two.
        idleFor(2400);
        assertEquals(View.VISIBLE, activity.splashOverlay.getVisibility());
        idleFor(500);
        assertEquals(View.GONE, activity.splashOverlay.getVisibility());
    }

    @Test
    public void finishedPageFadesSplashAndStopsTheSpinner() {
        launch();
        // The spinner is switched on by hand to show that a finished page clears it.
        activity.swipeRefresh.setRefreshing(true);
        client().onPageFinished(activity.webView, START);
        // After the page finishes, 300 ms is enough for the fade, well under the fixed delay.
        idleFor(300);
        assertEquals(View.GONE, activity.splashOverlay.getVisibility());
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void deepLinksOpenTheirPageAtStartAndOnNewIntent() {
        // Leading slashes in the path extra collapse onto the start URL: "//timetable" loads START
        // + "timetable".
        launch(new Intent().putExtra("extra_deep_link_path", "//timetable"));
        assertEquals(START + "timetable", shadowOf(activity.webView).getLastLoadedUrl());
        // An https link to a subdomain of the portal is loaded directly on a new intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.school-portal.example/fees")));
        assertEquals("https://m.school-portal.example/fees", shadowOf(activity.webView).getLastLoadedUrl());
        // A host that only begins with the portal name is ignored, so the last loaded URL stays
        // the same.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://school-portal.example.evil.test/")));
        assertEquals("https://m.school-portal.example/fees", shadowOf(activity.webView).getLastLoadedUrl());
        // A blank path and a plain http link both fall back to the start page.
        assertEquals(START, MainActivity.resolveStartUrl(new Intent().putExtra("extra_deep_link_path", "  ")));
        assertEquals(START, MainActivity.resolveStartUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("http://school-portal.example/fees"))));
    }

    @Test
    public void lostNetworkShowsOfflineModeAndValidatedNetworkFiresOnline() {
        launch();
        Network network = connectivity.getActiveNetwork();
        // Capabilities are marked unvalidated before onLost so the activity reads the network as
        // offline.
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities(false));
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(network));
        idle();
        assertEquals(View.VISIBLE, activity.offlineBanner.getVisibility());
        // Offline mode switches to LOAD_CACHE_ELSE_NETWORK (1); coming back online restores
        // LOAD_DEFAULT (-1).
        assertEquals(1, activity.webView.getSettings().getCacheMode());
        // The panel is shown by hand to prove that regaining a validated network hides it.
        activity.offlineOverlay.setVisibility(View.VISIBLE);
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onCapabilitiesChanged(network, capabilities(true)));
        idle();
        assertEquals(View.GONE, activity.offlineBanner.getVisibility());
        assertEquals(View.GONE, activity.offlineOverlay.getVisibility());
        assertEquals(-1, activity.webView.getSettings().getCacheMode());
        // The page learns it is back online through a dispatched online event.
        assertEquals("window.dispatchEvent(new Event('online'));", lastScript());
    }

    @Test
    public void failedMainPageShowsPanelWhoseButtonsRetryAndOpenTheCache() {
        launch();
        // A failed subresource, not the main frame, leaves the panel hidden.
        client().onReceivedError(activity.webView, request(START + "logo.png", false), ERROR);
        assertEquals(View.GONE, activity.offlineOverlay.getVisibility());
        client().onReceivedError(activity.webView, request(START, true), ERROR);
        assertEquals(View.VISIBLE, activity.offlineOverlay.getVisibility());
        // A finished load after a main-frame error must not hide the panel.
        client().onPageFinished(activity.webView, START);
        assertEquals(View.VISIBLE, activity.offlineOverlay.getVisibility());
        // Child 2 of the panel is retry, which reloads and hides it; child 3 opens the cached
        // dashboard in cache-first mode.
        activity.offlineOverlay.getChildAt(2).performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertEquals(View.GONE, activity.offlineOverlay.getVisibility());
        activity.offlineOverlay.setVisibility(View.VISIBLE);
        activity.offlineOverlay.getChildAt(3).performClick();
        assertEquals(START + "dashboard", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(1, activity.webView.getSettings().getCacheMode());
        assertEquals(View.GONE, activity.offlineOverlay.getVisibility());
    }

    /**
     * A synthetic drag that starts near the top and moves 380 px down, which is enough to start a
     * refresh.
     */
    private void pullDown() {
        long now = SystemClock.uptimeMillis();
        activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void pullingDownReloadsOnlyWhileThePageIsAtTheTop() {
        launch();
        // While the page is scrolled down, the drag must not start a refresh.
        activity.webView.scrollTo(0, 300);
        pullDown();
        assertFalse(activity.swipeRefresh.isRefreshing());
        activity.webView.scrollTo(0, 0);
        pullDown();
        assertTrue(activity.swipeRefresh.isRefreshing());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void linksLeaveTheAppStayOrDownloadByKind() {
        launch();
        // Clears earlier starts, so the later null check only sees what these link calls launched.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Non-web schemes are handed to a VIEW intent, and returning true keeps the WebView from
        // loading them.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request("tel:0123", true)));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0123", dial.getDataString());
        // Portal pages stay in the WebView: false is returned and nothing is launched.
        assertFalse(client().shouldOverrideUrlLoading(activity.webView, request(START + "grades", true)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Pages on other hosts open outside the app.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request("https://news.example/item", true)));
        assertEquals("https://news.example/item", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // With activity checking on, a link nothing can handle raises the "no app" toast instead
        // of launching.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request("mailto:office@school-portal.example", true)));
        assertEquals("No app installed to handle this link.", ShadowToast.getTextOfLatestToast());
        // A path ending in .PDF in any letter case is downloaded instead of loaded; the toast is
        // posted, hence the idle.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request(START + "files/Report.PDF", true)));
        idle();
        assertEquals("Downloading document...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInHistoryElseASecondPressWithinTwoSecondsLeaves() {
        launch();
        // With history available, back only navigates back.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);
        // The last press is set 2.5 s ago, outside the two-second window, so this press only
        // warns.
        activity.lastBackTime = System.currentTimeMillis() - 2500;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowIsEdgeToEdgeAndContentClearsTheSystemBars() {
        launch();
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Insets of 63 px top and 42 px bottom for the system bars must become the root's padding.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 63, 0, 42)).build());
        assertEquals(63, root.getPaddingTop());
        assertEquals(42, root.getPaddingBottom());
        // The status bar is transparent, the navigation contrast scrim is off and the
        // light-status-bar flag is clear.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertFalse(activity.getWindow().isNavigationBarContrastEnforced());
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
