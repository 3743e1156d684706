/*
 * Routes results back to MainActivity by kind: kind 0 passes file-chooser picks to the WebView's
 * file callback, kind 1 passes a scanned string to the scan reply handler, kind 2 turns a map of
 * location permission grants into one yes or no, and any other kind answers a held WebView
 * permission request. Each branch reads a pending callback or request stored on MainActivity,
 * answers it if present and then clears the field, so a later result for the same kind finds
 * nothing to answer. As a refresh listener it reloads the WebView.
 */
package app.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.jsbridge.ReplyHandler;

import results.ActivityResult;
import results.ResultListener;

import refresh.OnRefreshListener;

import java.util.Map;

import site.rennovex.sms.MainActivity;

import location.LocationResultCallback;

import checks.Lateinit;

public final class ActivityResultCallback implements ResultListener, OnRefreshListener {

    public final MainActivity activity;
    public final int kind;
    public ActivityResultCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onResult(Object value) {
        // Each branch casts value, so the value delivered for a kind must have that branch's type
        // or a ClassCastException follows.
        switch (this.kind) {
            case 0:
                ActivityResult result = (ActivityResult) value;

                ValueCallback callback;
                int resultCode = result.resultCode;
                Intent data = result.data;
                // parseResult turns the result code and intent into the picked URIs; a cancelled
                // pick gives null, which is still passed on so the page's file input gets an
                // answer.
                Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                callback = this.activity.filePathCallback;
                if (callback != null) {
                    callback.onReceiveValue(uris);
                }

                // Cleared even when no callback was present, so the next file chooser starts
                // without a leftover callback.
                this.activity.filePathCallback = null;
                break;
            case 1:
                String scanResult;
                ActivityResult scan = (ActivityResult) value;
                MainActivity host = this.activity;
                int scanCode = scan.resultCode;


                // Any code but RESULT_OK, or missing data, reports null to the handler.
                if (scanCode == Activity.RESULT_OK && scan.data != null) {
                    Intent intent = scan.data;
                    if (intent != null) {
                        scanResult = intent.getStringExtra(
                                "extra_scan_result"
                        );
                    } else {
                        scanResult = null;
                    }
                } else {
                    scanResult = null;
                }

                // The handler gets the scanned text, or null on a cancel or missing data.
                ReplyHandler handler = host.scanReplyHandler;
                if (handler != null) {
                    handler.handle(scanResult);
                }

                host.scanReplyHandler = null;
                break;
            case 2:
                Map grants = (Map) value;
                MainActivity owner = this.activity;
                boolean granted;
                // Either precise or approximate location counts as granted: fine false with coarse
                // true gives true, and granted is false only when neither entry equals true.
                if (!Lateinit.areEqual(grants.get("android.permission.ACCESS_FINE_LOCATION"), true) &&  !Lateinit.areEqual(grants.get("android.permission.ACCESS_COARSE_LOCATION"), true)) {
                    granted = false;
                } else {
                    granted = true;
                }

                LocationResultCallback locationCallback = owner.pendingLocationCallback;
                if (locationCallback != null) {
                    locationCallback.onLocationResult(granted);
                }

                owner.pendingLocationCallback = null;
                break;
            default:
                boolean allowed = (Boolean) value;
                MainActivity target = this.activity;
                PermissionRequest request = target.pendingPermissionRequest;
                // Cleared before answering, so the stored request is answered only once.
                target.pendingPermissionRequest = null;
                if (request != null) {
                    if (allowed) {
                        // Granting passes back every resource the page asked for, not only the
                        // camera.
                        String[] resources = request.getResources();
                        request.grant(resources);
                    } else {
                        request.deny();
                    }
                }

        }



    }

    /** Kind 4 is the pull-to-refresh listener: it reloads the page. */
    @Override
    public void onRefresh() {
        WebView webView = this.activity.webView;
        // A null WebView is reported through Lateinit.throwUninitialized, and the throw that
        // follows keeps the method from going on.
        if (webView == null) {
            Lateinit.throwUninitialized("webView");
            throw null;
        }
        webView.reload();
    }
}
