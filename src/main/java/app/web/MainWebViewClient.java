/*
 * Drives the WebView's page lifecycle and link routing for MainActivity. pendingRetry is cleared
 * when a page load starts, and a main-frame error sets it and shows the offline overlay. The
 * finish handler hides that overlay only while pendingRetry is still false, so a failed load keeps
 * the overlay up even when the finish event arrives. Each finish or main-frame error stops the
 * pull-to-refresh spinner and hides the splash. Links to the portal host and its subdomains load
 * in the WebView, PDFs there go to DocumentSaver, and other links are handed to an outside app.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.pdf.DocumentSaver;

import app.support.Sets;

import refresh.RefreshLayout;

import java.util.Locale;

import site.rennovex.sms.MainActivity;

import checks.Lateinit;

public final class MainWebViewClient extends WebViewClient {

    public final MainActivity activity;
    public final CookieManager cookies;

    public MainWebViewClient(MainActivity activity, CookieManager cookieManager) {
        this.activity = activity;
        this.cookies = cookieManager;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.getClass();
        url.getClass();
        super.onPageFinished(view, url);
        RefreshLayout swipeRefresh = activity.swipeRefresh;
        if (swipeRefresh == null) {
            Lateinit.throwUninitialized("swipeRefresh");
            throw null;
        } else {
            swipeRefresh.setRefreshing(false);
            // Writes the current cookies to storage after each finished page.
            cookies.flush();
            // Set by onReceivedError and cleared in onPageStarted, pendingRetry is true here only
            // if the main frame failed after the latest start.
            if (!activity.pendingRetry) {
                View offlineOverlay = activity.offlineOverlay;
                if (offlineOverlay == null) {
                    Lateinit.throwUninitialized("offlineOverlay");
                    throw null;
                } else {
                    offlineOverlay.setVisibility(View.GONE);
                }
            }

            activity.hideSplash();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        view.getClass();
        url.getClass();
        super.onPageStarted(view, url, favicon);
        activity.pendingRetry = false;
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        view.getClass();
        request.getClass();
        error.getClass();
        super.onReceivedError(view, request, error);
        // Errors for subresources such as images are ignored; only a failed main document shows
        // the overlay.
        if (request.isForMainFrame()) {
            activity.pendingRetry = true;
            RefreshLayout swipeRefresh =  activity.swipeRefresh;
            if (swipeRefresh == null) {
                Lateinit.throwUninitialized("swipeRefresh");
                throw null;
            } else {
                swipeRefresh.setRefreshing(false);
                activity.hideSplash();
                View offlineOverlay = activity.offlineOverlay;
                if (offlineOverlay == null) {
                    Lateinit.throwUninitialized("offlineOverlay");
                    throw null;
                } else {
                    offlineOverlay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url;
        view.getClass();
        request.getClass();
        url = request.getUrl();

        String host;
        String scheme;
        // Scheme and host are lower-cased with Locale.ROOT so the checks ignore case, and a
        // missing part becomes "", which matches no rule below and falls to the last branch.
        String value = url.getScheme();
        if (value != null) {
            scheme = value.toLowerCase(Locale.ROOT);
        } else {
            scheme = "";
        }

        value = url.getHost();
        if (value != null) {
            host = value.toLowerCase(Locale.ROOT);
        } else {
            host = "";
        }

        // These schemes go to an outside app, and true keeps the WebView from trying to load them.
        if (Sets.setOf(new String[]{"tel", "mailto", "sms", "whatsapp"}).contains(scheme)) {
            try {
                MainActivity target = activity;

                target.startActivity(new Intent("android.intent.action.VIEW", url));
            } catch (Exception e) {
                CharSequence message = "No app installed to handle this link.";

                MainActivity context = activity;

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if ((scheme.equals("https") || scheme.equals("http")) && (host.equals("school-portal.example") || host.endsWith(".school-portal.example"))) {
            value = url.getPath();
            String path;
            if (value != null) {
                path = value.toLowerCase(Locale.ROOT);
            } else {
                path = "";
            }

            // PDFs on the own site are downloaded instead of shown in the WebView
            if (path.endsWith(".pdf")) {
                String pdfUrl = url.toString();
                WebView webView = activity.webView;
                if (webView == null) {
                    Lateinit.throwUninitialized("webView");
                    throw null;
                } else {
                    String userAgent = webView.getSettings().getUserAgentString();
                    userAgent.getClass();
                    MainActivity target = activity;
                    DocumentSaver.saveDocument(target, pdfUrl, userAgent, null, "application/pdf");
                    return true;
                }
            } else {
                // Other portal pages return false so the WebView loads them itself.
                return false;
            }
        } else {

            // Everything else, including http or https on other hosts, goes to an outside app;
            // true keeps the WebView from loading it, and when no app can take it only a toast is
            // shown.
            try {
                MainActivity target = activity;

                target.startActivity(new Intent("android.intent.action.VIEW", url));
            } catch (Exception e) {
                CharSequence message = "No app installed to handle this link.";

                MainActivity context = activity;

                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
            }

            return true;
        }
    }
}
