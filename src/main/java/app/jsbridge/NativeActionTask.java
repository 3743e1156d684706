/*
 * Handles the page requests that need MainActivity itself. Location goes through the activity's
 * permission flow with a kind 0 ReplyHandler. The QR scanner parks a kind 2 ReplyHandler on the
 * activity before launching, so the scan result can find its callback. Biometric unlock prepares a
 * decrypting cipher and lets the prompt's callbacks deliver the saved login. Every route answers
 * the same callbackName through bridge.postToUi, either immediately on a setup error or later from
 * ReplyHandler.
 */
package app.jsbridge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import site.rennovex.sms.MainActivity;
import site.rennovex.sms.bridge.RennovexJsBridge;
import site.rennovex.sms.ui.QrScannerActivity;

/** Runs a page request on the UI thread, chosen by kind: 0 location, 1 biometric unlock, 2 QR scanner. */
public final class NativeActionTask implements Runnable {
    public final RennovexJsBridge bridge;
    public final String callbackName;
    public final int kind;

    public NativeActionTask(RennovexJsBridge bridge, String callbackName, int kind) {
        this.bridge = bridge;
        this.callbackName = callbackName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = bridge.activity;
        switch (this.kind) {
            case 0:
                activity.requestLocation(new ReplyHandler(bridge, callbackName, 0));
                break;
            case 1:
                unlock(activity);
                break;
            default:
                // The handler must be stored before launching, because the scan result is
                // delivered through scanReplyHandler. A second scan request replaces the earlier
                // handler and its callback.
                activity.scanReplyHandler = new ReplyHandler(bridge, callbackName, 2);
                activity.scannerLauncher.launch(new Intent(activity, QrScannerActivity.class));
        }
    }

    /** Decrypts the saved credentials with a cipher that the biometric prompt unlocks. */
    private void unlock(MainActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("rennovex_secure_creds", 0);
        String encrypted = prefs.getString("cred_cipher", null);
        String iv = prefs.getString("cred_iv", null);
        // Both the ciphertext and its IV are needed. If either is missing the page is answered at
        // once and no prompt is shown.
        if (encrypted == null || iv == null) {
            bridge.postToUi(callbackName, ReplyHandler.failure("No saved credentials"));
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is DECRYPT_MODE with a 128-bit GCM tag, and the IV is stored as NO_WRAP
            // Base64. A missing key makes init throw, which the catch below turns into a failure
            // reply.
            cipher.init(2, keyStore.getKey("rennovex_sms_biometric_aes", null), new GCMParameterSpec(128, Base64.decode(iv, 2)));
            // The same cipher instance goes into the CryptoObject and into this handler, so
            // onAuthenticationSucceeded decrypts with the cipher the prompt has authorized.
            ReplyHandler reply = new ReplyHandler(bridge, callbackName, 1, cipher, encrypted);
            // One ReplyHandler acts as both the Cancel button listener and the authentication
            // callback. Cancel, error and success all answer the same callback on the main
            // executor.
            new BiometricPrompt.Builder(activity)
                    .setTitle("Sign in to Campus Manager")
                    .setSubtitle("Confirm it's you to use your saved login")
                    .setNegativeButton("Cancel", activity.getMainExecutor(), reply)
                    .build()
                    .authenticate(new BiometricPrompt.CryptoObject(cipher), new CancellationSignal(), activity.getMainExecutor(), reply);
        } catch (Exception e) {
            bridge.postToUi(callbackName, ReplyHandler.failure(String.valueOf(e.getMessage())));
        }
    }
}
