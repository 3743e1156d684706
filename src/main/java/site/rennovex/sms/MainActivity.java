/*
 * Hosts the school portal in a single WebView and builds the whole screen in code. The screen
 * stacks an offline banner, a pull-to-refresh WebView, a full-screen offline panel and a splash
 * overlay. Connectivity is read at startup and then followed through a default network callback.
 * Going offline switches the WebView to serve from cache and shows the banner, and reconnecting
 * hides the offline panel and fires the page's online event. Result launchers for the file
 * chooser, scanner and permissions are created at construction, and requestLocation stores its
 * callback in a field before it launches the permission request. applyOnlineState and hideSplash
 * read the view fields set in onCreate, so they are meant to run after it.
 */
package site.rennovex.sms;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.SupportCallbacks;

import base.ComponentActivity;

import location.LocationResultCallback;

import checks.Lateinit;

import compat.WindowControllerApi26;
import compat.WindowControllerApi30;
import compat.WindowControllerApi35;
import compat.WindowControllerBase;
import compat.WindowInsetsHelper;

import contracts.ResultContract;

import display.EdgeToEdgeHelper;

import downloads.PendingDownload;

import compat.NotificationChannelHelper;

import refresh.RefreshLayout;

import results.ActivityResultLauncher;

import site.rennovex.sms.bridge.RennovexJsBridge;

import app.support.ContextPermissions;
import support.WindowControllerCompat;

import app.text.StringUtils;

import app.jsbridge.ReplyHandler;
import app.web.ActivityResultCallback;
import app.web.FileDownloadListener;
import app.web.MainActivityRunnable;
import app.web.MainWebChromeClient;
import app.web.MainWebViewClient;
import app.web.NetworkStateCallback;
import app.web.OfflineClickListener;
import app.web.ScrollRefreshListener;
import app.web.ToggleController;

public final class MainActivity extends ComponentActivity {
    public static final int REQUEST_NONE;
    /**
     * Not read or written anywhere in this class.
     */
    public long lastBackTime;
    public ConnectivityManager connectivityManager;
    /**
     * Set only by requestLocation, and only when neither location permission is already granted.
     */
    public LocationResultCallback pendingLocationCallback;
    public ReplyHandler scanReplyHandler;
    public PermissionRequest pendingPermissionRequest;
    public boolean pendingRetry;
    public ValueCallback filePathCallback;
    public PendingDownload pendingDownload;
    public TextView offlineBanner;
    public LinearLayout offlineOverlay;
    public NetworkStateCallback networkCallback;
    public RefreshLayout swipeRefresh;
    public LinearLayout splashOverlay;
    public WebView webView;
    /**
     * Starts as true, so before onCreate checks the network, and whenever no ConnectivityManager
     * is found, the activity is treated as online.
     */
    public boolean online = true;
    /**
     * All five launchers are created in the constructor, so they exist before any lifecycle
     * callback can launch them. Launchers one to four each get an ActivityResultCallback with
     * their own index, 0 to 3, while the notification launcher gets a SupportCallbacks.
     */
    public final ActivityResultLauncher fileChooserLauncher;
    public final ActivityResultLauncher scannerLauncher;
    public final ActivityResultLauncher locationPermissionLauncher;
    public final ActivityResultLauncher cameraPermissionLauncher;
    public final ActivityResultLauncher notificationPermissionLauncher;

    static {
        REQUEST_NONE = 0;
    }

    public MainActivity() {
        this.fileChooserLauncher = registerLauncher(new ActivityResultCallback(this, 0), new ResultContract(2));
        this.scannerLauncher = registerLauncher(new ActivityResultCallback(this, 1), new ResultContract(2));
        this.locationPermissionLauncher = registerLauncher(new ActivityResultCallback(this, 2), new ResultContract(0));
        this.cameraPermissionLauncher = registerLauncher(new ActivityResultCallback(this, 3), new ResultContract(1));
        this.notificationPermissionLauncher = registerLauncher(new SupportCallbacks(), new ResultContract(1));
    }

    /**
     * Online means the active network has both INTERNET and VALIDATED. A network that has INTERNET
     * but has not passed validation, such as one behind a captive portal, counts as offline, and
     * so does a null active network or null capabilities.
     */
    public static boolean isOnline(ConnectivityManager connectivityManager) {
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return false;
    }

    /**
     * A null intent always yields the home URL. A non-blank extra_deep_link_path wins over the
     * intent data: it is run through StringUtils.trimStart with '/' and then appended to the home
     * URL.
     */
    public static String resolveStartUrl(Intent intent) {
        String stringExtra = intent == null ? null : intent.getStringExtra("extra_deep_link_path");
        if (stringExtra != null && !StringUtils.isBlank(stringExtra)) {
            return "https://school-portal.example/" + StringUtils.trimStart(stringExtra, '/');
        }
        Uri data = intent == null ? null : intent.getData();
        if (data != null) {
            String host = data.getHost();
            // Only https links to the site's own host and its subdomains are opened.
            if (host != null && "https".equalsIgnoreCase(data.getScheme()) && (host.equals("school-portal.example") || host.endsWith(".school-portal.example"))) {
                return data.toString();
            }
        }
        return "https://school-portal.example/";
    }

    /**
     * The banner changes on every call, but cache mode and the reconnect steps only happen once
     * the WebView exists.
     */
    public final void applyOnlineState(boolean online, boolean reconnected) {
        TextView offlineBanner = this.offlineBanner;
        if (offlineBanner == null) {
            Lateinit.throwUninitialized("offlineBanner");
            offlineBanner = null;
        }
        offlineBanner.setVisibility(online ? View.GONE : View.VISIBLE);
        WebView webView = this.webView;
        if (webView != null) {
            if (webView == null) {
                Lateinit.throwUninitialized("webView");
                webView = null;
            }
            // LOAD_CACHE_ELSE_NETWORK makes the WebView use any cached copy whatever its age, so
            // pages that were visited before still open without a connection.
            webView.getSettings().setCacheMode(online ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Only a real reconnect hides the offline panel. onCreate passes false, so a startup
            // check never changes the panel.
            if (reconnected) {
                LinearLayout offlineOverlay = this.offlineOverlay;
                if (offlineOverlay == null) {
                    Lateinit.throwUninitialized("offlineOverlay");
                    offlineOverlay = null;
                }
                offlineOverlay.setVisibility(View.GONE);
                WebView webView2 = this.webView;
                if (webView2 == null) {
                    Lateinit.throwUninitialized("webView");
                    webView2 = null;
                }
                // Dispatching the online event lets page scripts listening for it react, because
                // the WebView itself has not reloaded.
                webView2.evaluateJavascript("window.dispatchEvent(new Event('online'));", null);
            }
        }
    }

    public final void hideSplash() {
        LinearLayout splashOverlay = this.splashOverlay;
        if (splashOverlay == null) {
            Lateinit.throwUninitialized("splashOverlay");
            splashOverlay = null;
        }
        // Only a visible splash is animated, so calling this again during or after the fade does
        // not start a second one.
        if (splashOverlay.getVisibility() == View.VISIBLE) {
            LinearLayout splashOverlay2 = this.splashOverlay;
            if (splashOverlay2 == null) {
                Lateinit.throwUninitialized("splashOverlay");
                splashOverlay2 = null;
            }
            // Fades to fully transparent over 220 ms, then runs MainActivityRunnable with index 0
            // as the end action.
            splashOverlay2.animate().alpha(0.0f).setDuration(220L).withEndAction(new MainActivityRunnable(this, 0)).start();
        }
    }

    /**
     * Either permission is enough, so coarse alone counts as granted. If one is granted, the
     * callback gets true straight away and nothing is stored. Otherwise both permissions are
     * requested in one launch.
     */
    public final void requestLocation(LocationResultCallback locationResultCallback) {
        boolean fineGranted = ContextPermissions.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        boolean coarseGranted = ContextPermissions.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (fineGranted || coarseGranted) {
            locationResultCallback.onLocationResult(true);
            return;
        }
        this.pendingLocationCallback = locationResultCallback;
        this.locationPermissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notification channels exist only from API 26, so older devices skip creating one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannelHelper.prepare();
            NotificationChannel it = NotificationChannelHelper.createChannel();
            NotificationChannelHelper.applySettings(it);
            NotificationChannelHelper.applyAlertSettings(it);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(it);
        }
        // The root FrameLayout draws its children in the order they are added: the app content,
        // then the offline panel, then the splash. The splash therefore covers everything until it
        // is hidden, and the offline panel covers the web content.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(android.graphics.Color.parseColor("#0F172A"));
        LinearLayout appChrome = new LinearLayout(this);
        // Orientation 1 is vertical, and -1 and -2 in layout params are MATCH_PARENT and
        // WRAP_CONTENT.
        appChrome.setOrientation(1);
        appChrome.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        TextView offlineBanner = new TextView(this);
        offlineBanner.setText("Offline Mode · Using cached screens · Edits auto-sync online");
        offlineBanner.setTextSize(11.5f);
        offlineBanner.setTextColor(-1);
        offlineBanner.setBackgroundColor(android.graphics.Color.parseColor("#B45309"));
        // Gravity 17 centres the text, and visibility 8 (GONE) keeps the banner hidden, taking no
        // space, until applyOnlineState shows it.
        offlineBanner.setGravity(17);
        offlineBanner.setPadding(24, 14, 24, 14);
        offlineBanner.setVisibility(8);
        offlineBanner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.offlineBanner = offlineBanner;
        appChrome.addView(offlineBanner);
        this.webView = new WebView(this);
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        RefreshLayout swipeRefresh = new RefreshLayout(this);
        // A height of 0 with weight 1 lets the refresh layout take all the height the banner
        // leaves.
        swipeRefresh.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        swipeRefresh.setColorSchemeColors(android.graphics.Color.parseColor("#4F46E5"), android.graphics.Color.parseColor("#0EA5E9"));
        swipeRefresh.addView(this.webView);
        // The same ActivityResultCallback class, with index 4, serves as the pull-to-refresh
        // listener.
        swipeRefresh.setOnRefreshListener(new ActivityResultCallback(this, 4));
        this.swipeRefresh = swipeRefresh;
        appChrome.addView(swipeRefresh);
        root.addView(appChrome);
        LinearLayout offlinePanel = new LinearLayout(this);
        offlinePanel.setOrientation(1);
        offlinePanel.setGravity(17);
        offlinePanel.setBackgroundColor(android.graphics.Color.parseColor("#F8FAFC"));
        offlinePanel.setPadding(64, 64, 64, 64);
        offlinePanel.setVisibility(8);
        offlinePanel.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        TextView offlineTitle = new TextView(offlinePanel.getContext());
        offlineTitle.setText("Low or No Internet");
        offlineTitle.setTextSize(22.0f);
        offlineTitle.setTextColor(android.graphics.Color.parseColor("#0F172A"));
        offlineTitle.setGravity(17);
        offlinePanel.addView(offlineTitle);
        TextView offlineMessage = new TextView(offlinePanel.getContext());
        offlineMessage.setText("This page hasn't been cached yet. Tap Retry or open your cached Offline App.");
        offlineMessage.setTextSize(14.0f);
        offlineMessage.setTextColor(android.graphics.Color.parseColor("#64748B"));
        offlineMessage.setGravity(17);
        offlineMessage.setPadding(0, 16, 0, 32);
        offlinePanel.addView(offlineMessage);
        Button retryButton = new Button(offlinePanel.getContext());
        retryButton.setText("Retry Connection");
        retryButton.setTextColor(-1);
        retryButton.setBackgroundColor(android.graphics.Color.parseColor("#4F46E5"));
        retryButton.setPadding(48, 24, 48, 24);
        // The two offline buttons share OfflineClickListener: Retry uses index 0 and the
        // cached-app button uses index 1.
        retryButton.setOnClickListener(new OfflineClickListener(this, 0));
        offlinePanel.addView(retryButton);
        Button openOfflineButton = new Button(offlinePanel.getContext());
        openOfflineButton.setText("Open Offline / Cached App");
        openOfflineButton.setTextColor(-1);
        openOfflineButton.setBackgroundColor(android.graphics.Color.parseColor("#53A618"));
        openOfflineButton.setPadding(48, 24, 48, 24);
        LinearLayout.LayoutParams openOfflineLayout = new LinearLayout.LayoutParams(-2, -2);
        openOfflineLayout.topMargin = 24;
        openOfflineButton.setLayoutParams(openOfflineLayout);
        openOfflineButton.setOnClickListener(new OfflineClickListener(this, 1));
        offlinePanel.addView(openOfflineButton);
        this.offlineOverlay = offlinePanel;
        root.addView(offlinePanel);
        LinearLayout splashView = new LinearLayout(this);
        splashView.setOrientation(1);
        splashView.setGravity(17);
        splashView.setBackgroundColor(android.graphics.Color.parseColor("#0F172A"));
        splashView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        TextView splashTitle = new TextView(splashView.getContext());
        splashTitle.setText("Campus Manager");
        splashTitle.setTextSize(28.0f);
        splashTitle.setTextColor(-1);
        splashTitle.setGravity(17);
        splashView.addView(splashTitle);
        TextView splashSub = new TextView(splashView.getContext());
        splashSub.setText("Smart School Management");
        splashSub.setTextSize(13.0f);
        splashSub.setTextColor(android.graphics.Color.parseColor("#94A3B8"));
        splashSub.setGravity(17);
        splashSub.setPadding(0, 8, 0, 28);
        splashView.addView(splashSub);
        splashView.addView(new ProgressBar(splashView.getContext()));
        this.splashOverlay = splashView;
        root.addView(splashView);
        setContentView(root);
        Window window = getWindow();
        // API 35 and API 30 go through EdgeToEdgeHelper. Older versions OR extra flags into the
        // decor view's existing system UI visibility, so flags that were already set are kept.
        if (Build.VERSION.SDK_INT >= 35) {
            EdgeToEdgeHelper.enableEdgeToEdge35(window);
        } else if (Build.VERSION.SDK_INT >= 30) {
            EdgeToEdgeHelper.enableEdgeToEdge30(window);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x700);
        }
        Window controllerWindow = getWindow();
        WindowControllerCompat windowController;
        // The controller class follows the same API thresholds, plus a separate branch for 26 to
        // 29, and the status and navigation bars are updated through whichever one is picked.
        if (Build.VERSION.SDK_INT >= 35) {
            windowController = new WindowControllerApi35(controllerWindow);
        } else if (Build.VERSION.SDK_INT >= 30) {
            windowController = new WindowControllerApi30(controllerWindow);
        } else if (Build.VERSION.SDK_INT >= 26) {
            windowController = new WindowControllerApi26(controllerWindow);
        } else {
            windowController = new WindowControllerBase(controllerWindow);
        }
        windowController.updateStatusBars();
        windowController.updateNavigationBars();
        WindowInsetsHelper.setInsetsListener(root, new SupportCallbacks());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are turned on only for this WebView.
        cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With mixed content never allowed, http resources on an https page are blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The suffix is added to the default user agent, so the server can tell requests from this
        // app apart from those of a normal browser.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " RennovexAndroidApp/1.0");
        this.webView.setOnScrollChangeListener(new ScrollRefreshListener(this));
        // Pages loaded in this WebView can reach RennovexJsBridge as the JavaScript object
        // RennovexNative.
        this.webView.addJavascriptInterface(new RennovexJsBridge(this, this.webView), "RennovexNative");
        this.webView.setDownloadListener(new FileDownloadListener(this));
        this.webView.setWebViewClient(new MainWebViewClient(this, cookieManager));
        this.webView.setWebChromeClient(new MainWebChromeClient(this));
        Object connectivityService = getSystemService(CONNECTIVITY_SERVICE);
        // If the service is missing or of another type, no network callback is registered, and
        // online stays true for the life of the activity.
        ConnectivityManager cm = connectivityService instanceof ConnectivityManager ? (ConnectivityManager) connectivityService : null;
        if (cm != null) {
            this.connectivityManager = cm;
            this.online = isOnline(cm);
            // Runs after the WebView is set, so the cache mode is applied too. Passing false for
            // reconnected leaves the offline panel untouched.
            applyOnlineState(this.online, false);
            NetworkStateCallback networkCallback = new NetworkStateCallback(this, cm);
            this.networkCallback = networkCallback;
            // The callback is kept in a field so that onDestroy can unregister the same instance.
            cm.registerDefaultNetworkCallback(networkCallback);
        }
        // Passing this activity as the lifecycle owner ties the back callback to the activity's
        // lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new ToggleController(this));
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested only
        // there and only when it is not already granted.
        if (Build.VERSION.SDK_INT >= 33 && ContextPermissions.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        String startUrl = resolveStartUrl(getIntent());
        // Sets the cache mode again right before the first load, so that an offline start opens
        // the cached start page.
        if (!this.online) {
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        this.webView.loadUrl(startUrl);
        // Posts MainActivityRunnable with index 1 on the splash view to run 2500 ms from now.
        this.splashOverlay.postDelayed(new MainActivityRunnable(this, 1), 2500L);
    }

    @Override
    public final void onDestroy() {
        // The callback is unregistered only if both it and the ConnectivityManager were set, which
        // happens only when onCreate found the service.
        NetworkStateCallback networkCallback = this.networkCallback;
        if (networkCallback != null) {
            // Exceptions are swallowed so that a failed unregistration, for example of a callback
            // the system no longer holds, cannot stop super.onDestroy from running.
            try {
                ConnectivityManager connectivityManager = this.connectivityManager;
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent means later getIntent calls see the new intent, not the one that first started
        // the activity.
        setIntent(intent);
        String startUrl = resolveStartUrl(intent);
        // Only a URL other than the home page is loaded. An intent with no usable deep link, a
        // rejected one, or one that points exactly at home leaves the current page in place.
        if (!startUrl.equals("https://school-portal.example/")) {
            WebView webView = this.webView;
            if (webView == null) {
                Lateinit.throwUninitialized("webView");
                webView = null;
            }
            webView.loadUrl(startUrl);
        }
    }
}
