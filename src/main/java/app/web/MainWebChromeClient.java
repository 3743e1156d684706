/*
 * Answers the WebView's requests for location, camera and file picks by handing each to
 * MainActivity, which holds the pending request or callback until a permission or chooser result
 * comes back. Location prompts go through a ReplyHandler to requestLocation. Camera requests are
 * granted at once when the app already has camera permission, or else stored while camera
 * permission is requested. File picks are stored as filePathCallback before the chooser is
 * launched.
 */
package app.web;

import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.jsbridge.ReplyHandler;

import app.support.ContextPermissions;

import site.rennovex.sms.MainActivity;

public final class MainWebChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        origin.getClass();
        callback.getClass();
        // The origin and the GeolocationPermissions callback travel together so the prompt can be
        // answered once the location result is known.
        ReplyHandler handler = new ReplyHandler(callback, origin, 5);
        activity.requestLocation(handler);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        request.getClass();
        String[] resources = request.getResources();
        resources.getClass();

        int notFound = -1;

        int length = resources.length;
        int index = 0;

        boolean wantsCamera = true;

        // Linear search for the video capture resource; index ends at its position or at -1. For
        // example, [AUDIO_CAPTURE] gives -1 and a deny, while [AUDIO_CAPTURE, VIDEO_CAPTURE] gives
        // 1.
        while(true) {
            if (index >= length) {
                index = notFound;
                break;
            }

            if ("android.webkit.resource.VIDEO_CAPTURE".equals(resources[index])) {
                break;
            }

            ++index;
        }

        if (index < 0) {
            wantsCamera = false;
        }

        if (!wantsCamera) {
            // Requests without the camera, such as audio alone, are refused.
            request.deny();
        } else {
            MainActivity host = activity;
            // The grant covers every resource the page asked for, not only the camera.
            if (ContextPermissions.checkPermission(host, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                String[] granted = request.getResources();
                request.grant(granted);
            } else {
                // Keep the request until the camera permission result arrives
                activity.pendingPermissionRequest = request;
                host.cameraPermissionLauncher.launch("android.permission.CAMERA");
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        webView.getClass();
        filePathCallback.getClass();
        fileChooserParams.getClass();
        ValueCallback previous = this.activity.filePathCallback;
        // A chooser still waiting from before is answered with null first, so the earlier file
        // input gets a reply before the field is overwritten.
        if (previous != null) {
            previous.onReceiveValue((Object)null);
        }

        this.activity.filePathCallback = filePathCallback;

        boolean handled;
        try {
            handled = true;
            this.activity.fileChooserLauncher.launch(fileChooserParams.createIntent());
        } catch (Exception e) {
            // If the chooser intent cannot be launched the stored callback is dropped, and false
            // tells the WebView that no chooser is showing.
            this.activity.filePathCallback = (ValueCallback)null;
            handled = false;
        }

        return handled;
    }
}
