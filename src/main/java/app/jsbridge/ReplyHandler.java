/*
 * Turns late native results into the single JSON reply the page waits for. Location permission
 * answers, biometric prompt outcomes, the prompt's Cancel button and scan results all end in
 * exactly one postToUi call. failure() builds the shared error shape that the other bridge tasks
 * use too. The kind fixed at construction decides how target is cast, so each instance serves only
 * the route it was made for.
 */
package app.jsbridge;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.webkit.GeolocationPermissions;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import location.LocationResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import site.rennovex.sms.bridge.RennovexJsBridge;

/**
 * Answers once a result is known, chosen by kind: 0 sends the device location to the page's
 * callback, 1 the credentials that the biometric prompt unlocks, 2 a scan result, and 5 answers
 * the WebView's geolocation prompt. For 0-2 target is the bridge and name the callback; for 5
 * they are the WebView's callback and the origin.
 */
public final class ReplyHandler extends BiometricPrompt.AuthenticationCallback
        implements LocationResultCallback, DialogInterface.OnClickListener {
    public final Object target;
    public final String name;
    public final int kind;
    public final Cipher cipher;
    public final String encrypted;

    public ReplyHandler(Object target, String name, int kind) {
        this(target, name, kind, null, null);
    }

    /** Kind 1: the cipher that the prompt unlocks and the saved credentials it decrypts. */
    public ReplyHandler(Object target, String name, int kind, Cipher cipher, String encrypted) {
        this.target = target;
        this.name = name;
        this.kind = kind;
        this.cipher = cipher;
        this.encrypted = encrypted;
    }

    public static String failure(String message) {
        // JSONObject.quote escapes quotes and control characters, so a message like He said "no"
        // still yields valid JSON: {"success":false,"error":"He said \"no\""}.
        return "{\"success\":false,\"error\":" + JSONObject.quote(message) + "}";
    }

    @Override
    public void onLocationResult(boolean granted) {
        // Kind 5 answers the WebView's geolocation prompt for origin name with retain set to
        // false. The WebView therefore asks again on the next request.
        if (this.kind == 5) {
            ((GeolocationPermissions.Callback) target).invoke(name, granted, false);
            return;
        }
        RennovexJsBridge bridge = (RennovexJsBridge) target;
        if (!granted) {
            bridge.postToUi(name, failure("Location permission denied"));
            return;
        }
        // "location" is the LOCATION_SERVICE name.
        LocationManager manager = (LocationManager) bridge.activity.getSystemService("location");
        Location best = null;
        try {
            // Only enabled providers are checked, and only their last known fixes. No new fix is
            // requested, so the reply can be stale or missing.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The smallest accuracy radius wins: a 25 m fix replaces a 100 m one, and the
                // first non-null fix is taken when best is still null.
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
            if (best == null) {
                bridge.postToUi(name, failure("Location unavailable"));
                return;
            }
            JSONObject payload = new JSONObject().put("success", true).put("latitude", best.getLatitude())
                    .put("longitude", best.getLongitude()).put("accuracy", (double) best.getAccuracy());
            bridge.postToUi(name, payload.toString());
        } catch (SecurityException | JSONException e) {
            bridge.postToUi(name, failure(String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        RennovexJsBridge bridge = (RennovexJsBridge) target;
        try {
            // doFinal also checks the GCM tag, so altered ciphertext throws and the page gets a
            // failure reply.
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, 2));
            JSONObject credentials = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            // The decrypted text must be a JSON object. success is added to it, which overwrites
            // any saved field with that name.
            bridge.postToUi(name, credentials.put("success", true).toString());
        } catch (Exception e) {
            bridge.postToUi(name, failure(String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence message) {
        ((RennovexJsBridge) target).postToUi(name, failure(String.valueOf(message)));
    }

    /** The prompt's Cancel button. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((RennovexJsBridge) target).postToUi(name, failure("Cancelled"));
    }

    /** The scanned text, or null when the scan was cancelled. */
    public void handle(String scanResult) {
        String payload;
        try {
            // A cancelled scan sends {"success":false,"cancelled":true} with no error field,
            // unlike failure().
            payload = scanResult == null ? new JSONObject().put("success", false).put("cancelled", true).toString()
                    : new JSONObject().put("success", true).put("text", scanResult).toString();
        } catch (JSONException e) {
            payload = failure(String.valueOf(e.getMessage()));
        }
        ((RennovexJsBridge) target).postToUi(name, payload);
    }
}
