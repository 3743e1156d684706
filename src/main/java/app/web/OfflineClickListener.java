/*
 * Click handler for three buttons, chosen by kind: kind 0 retries the current page from the
 * offline overlay, kind 1 leaves the overlay by loading the portal dashboard, and any other kind
 * cancels and closes the QR scanner. The target is held as a ComponentActivity and cast per kind,
 * so kinds 0 and 1 need a MainActivity and other kinds a QrScannerActivity. Both MainActivity
 * kinds hide the overlay before loading; if that load fails in the main frame, MainWebViewClient
 * shows the overlay again.
 */
package app.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import base.ComponentActivity;

import site.rennovex.sms.MainActivity;
import site.rennovex.sms.ui.QrScannerActivity;

import checks.Lateinit;

public final class OfflineClickListener implements View.OnClickListener {

    public final int kind;
    public final ComponentActivity target;

    public OfflineClickListener(ComponentActivity holder, int kind) {
        this.kind = kind;
        this.target = holder;
    }

    @Override
    public final void onClick(View view) {
        View overlay;



        switch (this.kind) {
            case 0:
                // A null overlay or WebView is reported through Lateinit.throwUninitialized, and
                // the throw that follows stops the click.
                overlay = ((MainActivity)this.target).offlineOverlay;
                if (overlay == null) {
                    Lateinit.throwUninitialized("offlineOverlay");
                    throw null;
                } else {
                    overlay.setVisibility(View.GONE);
                    MainActivity mainActivity = ((MainActivity)this.target);

                    WebView webView = mainActivity.webView;
                    if (webView == null) {
                        Lateinit.throwUninitialized("webView");
                        throw null;
                    } else {
                        WebSettings settings = webView.getSettings();
                        int cacheMode;
                        // Offline, the retry can fall back to cached pages.
                        if (mainActivity.online) {
                            cacheMode = WebSettings.LOAD_DEFAULT;
                        } else {
                            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                        }

                        // The mode stays on the WebView's settings for later loads as well, not
                        // just this reload.
                        settings.setCacheMode(cacheMode);
                        WebView reloadView = mainActivity.webView;
                        if (reloadView == null) {
                            Lateinit.throwUninitialized("webView");
                            throw null;
                        } else {
                            reloadView.reload();
                        }
                    }
                }
                break;
            case 1:
                overlay = ((MainActivity)this.target).offlineOverlay;
                if (overlay == null) {
                    Lateinit.throwUninitialized("offlineOverlay");
                    throw null;
                } else {
                    overlay.setVisibility(View.GONE);
                    WebView dashboardView;
                    dashboardView = ((MainActivity)this.target).webView;
                    if (dashboardView == null) {
                        Lateinit.throwUninitialized("webView");
                        throw null;
                    } else {
                        // Cached copies are tried first whatever the online flag says, so a
                        // dashboard cached earlier can appear while offline.
                        dashboardView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        WebView loadView;

                        loadView = ((MainActivity)this.target).webView;
                        if (loadView == null) {
                            Lateinit.throwUninitialized("webView");
                            throw null;
                        } else {
                            loadView.loadUrl("https://school-portal.example/dashboard");
                        }
                    }
                }

                break;
            // RESULT_CANCELED carries no data, so a caller waiting for a scan receives none.
            default:
                ((QrScannerActivity)this.target).setResult(Activity.RESULT_CANCELED);
                ((QrScannerActivity)this.target).finish();
        }
    }
}
