/*
 * Exposes native Android features to JavaScript running in a WebView. Each @JavascriptInterface
 * method checks its string arguments and then takes one of several paths: it answers at once
 * (device info, stored-credential and passkey checks), writes to the rennovex_secure_creds
 * preferences and the AndroidKeyStore, posts a system notification, hands file work to
 * DocumentSaver, or queues a task on the activity's UI thread. The asynchronous methods take a
 * JavaScript callback name. They accept it only when sanitizeDottedName allows it and pass it,
 * with this bridge, to the queued task. The credential methods share preference keys and key
 * aliases, so every reader and writer must use the same strings.
 */
package site.rennovex.sms.bridge;

import common.TextJoin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import platform.BiometricManager;

import compat.NotificationChannelHelper;

import auth.ContextBinding;

import app.text.StringUtils;

import app.pdf.DocumentSaver;
import app.pdf.PdfSaveTask;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import app.jsbridge.DownloadTask;
import app.jsbridge.NativeActionTask;
import app.jsbridge.ScriptOrShareTask;

import app.support.ContextPermissions;

import org.json.JSONException;
import org.json.JSONObject;

import site.rennovex.sms.MainActivity;
import site.rennovex.sms.R;

import notification.NotificationBuilder;
import notification.NotificationManagerHelper;
import notification.NotifyTask;
import notification.SideChannelManager;

import styles.TextStyle;

public final class RennovexJsBridge {

    /**
     * Supplies the Context for preferences, system services and notifications, and the UI thread
     * for queued tasks.
     */
    public final MainActivity activity;

    /**
     * Used here only to read the page's user agent for PDF downloads.
     */
    public final WebView webView;

    public RennovexJsBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Returns the trimmed name if it is a plain JavaScript identifier path, otherwise null. */
    public static String sanitizeDottedName(String value) {
        // For example, " app.onScan " becomes "app.onScan", while "1abc", "alert(1)" and an
        // all-space string give null.
        String sanitized = StringUtils.trim(value).toString();
        if (sanitized.length() == 0) return null;
        // The first character must be a letter or underscore, and the rest may be letters, digits,
        // underscores or dots, so quotes, parentheses and spaces can never reach the callback.
        if (!Pattern.compile("[a-zA-Z_][a-zA-Z0-9_.]*").matcher(sanitized).matches()) return null;
        return sanitized;
    }

    /**
     * Hands the callback name and JSON to ScriptOrShareTask with flag 0. shareText uses the same
     * task with flag 1.
     */
    public final void postToUi(String callbackName, String payloadJson) {
        activity.runOnUiThread(new ScriptOrShareTask(this, callbackName, payloadJson, 0));
    }

    @JavascriptInterface
    public final boolean isNativeApp() {
        return true;
    }

    /**
     * Builds a JSON string for the page. Its hasSavedBiometric value follows the same rule as
     * hasBiometricCredentials, so if the preference keys change, both places must change.
     */
    @JavascriptInterface
    public final String getDeviceInfo() throws JSONException {
        Context mainActivity = this.activity;
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("platform", "android");
        deviceInfo.put("appVersion", "1.0.0");
        deviceInfo.put("sdkInt", Build.VERSION.SDK_INT);
        BiometricManager biometricManager = new BiometricManager(new ContextBinding(mainActivity, 3));
        // Any result from checkAvailability other than 0 is reported as unavailable.
        deviceInfo.put("biometricAvailable", biometricManager.checkAvailability() == 0);
        SharedPreferences prefs = mainActivity.getSharedPreferences("rennovex_secure_creds", 0);
        String cipher = prefs.getString("cred_cipher", null);
        boolean hasBiometric = false;
        // Both the ciphertext and the IV must be non-empty, because one without the other cannot
        // be decrypted.
        if (cipher != null && cipher.length() != 0) {
            String iv = prefs.getString("cred_iv", null);
            hasBiometric = iv != null && iv.length() != 0;
        }
        deviceInfo.put("hasSavedBiometric", hasBiometric);
        return deviceInfo.toString();
    }

    @JavascriptInterface
    public final boolean isBiometricAvailable() {
        Context mainActivity = this.activity;
        return new BiometricManager(new ContextBinding(mainActivity, 3)).checkAvailability() == 0;
    }

    @JavascriptInterface
    public final boolean hasBiometricCredentials() {
        Context context = this.activity;
        SharedPreferences prefs = context.getSharedPreferences("rennovex_secure_creds", 0);
        String cipher = prefs.getString("cred_cipher", null);
        if (cipher == null || cipher.length() == 0) {
            return false;
        }
        String iv = prefs.getString("cred_iv", null);
        return iv != null && iv.length() != 0;
    }

    /**
     * Returns true only after the encrypted credentials are queued for storage. Blank input or any
     * failure returns false and leaves the stored entries as they were.
     */
    @JavascriptInterface
    public final boolean saveBiometricCredentials(String email, String password) {
        // These getClass calls throw NullPointerException on a null argument before anything else
        // runs.
        email.getClass();
        password.getClass();
        if (StringUtils.isBlank(email) || StringUtils.isBlank(password)) {
            return false;
        }
        Context context = this.activity;
        // The email is trimmed, but the password is stored exactly as given.
        String trimmedEmail = StringUtils.trim(email).toString();
        try {
            JSONObject json = new JSONObject();
            json.put("email", trimmedEmail);
            json.put("password", password);
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            // The JSON {"email","password"} is encoded as UTF-8, then encrypted with AES-GCM under
            // the key alias rennovex_sms_biometric_aes.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey("rennovex_sms_biometric_aes", null);
            SecretKey secretKey;
            // The key is reused if it already exists; otherwise a 256-bit AES key for GCM without
            // padding, allowed to encrypt and decrypt, is generated inside the keystore.
            if (key != null) {
                secretKey = (SecretKey) key;
            } else {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("rennovex_sms_biometric_aes", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
                keyGenerator.init(spec);
                secretKey = keyGenerator.generateKey();
            }
            // No IV is passed, so the cipher creates a fresh one on each save. It is read back
            // with getIV and stored, because GCM decryption needs the same IV.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(bytes);
            byte[] iv = cipher.getIV();
            // Ciphertext and IV are Base64-encoded without line breaks and written together. apply
            // writes asynchronously, so the method returns true before the write reaches disk.
            context.getSharedPreferences("rennovex_secure_creds", 0).edit().putString("cred_cipher", Base64.encodeToString(encrypted, Base64.NO_WRAP)).putString("cred_iv", Base64.encodeToString(iv, Base64.NO_WRAP)).apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An invalid callback name returns silently with no callback. Valid names go to
     * NativeActionTask with flag 1.
     */
    @JavascriptInterface
    public final void unlockWithBiometric(String callbackName) {
        callbackName.getClass();
        String sanitizeDottedName = sanitizeDottedName(callbackName);
        if (sanitizeDottedName == null) {
            return;
        }
        this.activity.runOnUiThread(new NativeActionTask(this, sanitizeDottedName, 1));
    }

    /**
     * Removes only the two preference entries. The AES key and the passkey entries stay, and
     * hasBiometricCredentials returns false afterwards.
     */
    @JavascriptInterface
    public final void clearBiometricCredentials() {
        this.activity.getSharedPreferences("rennovex_secure_creds", 0).edit().remove("cred_cipher").remove("cred_iv").apply();
    }

    @JavascriptInterface
    public final void vibrate(long durationMs) {
        try {
            // Clamps the duration to the range 15 to 500 ms. For example, 5 becomes 15, 800
            // becomes 500 and 100 stays 100.
            long d = durationMs >= 15 ? Math.min(500L, durationMs) : 15L;
            int i = Build.VERSION.SDK_INT;
            Context context = this.activity;
            try {
                // API 31 and up goes through VibratorManager. API 26 to 30 uses the Vibrator with
                // a one-shot effect. Older versions use the plain duration call. Every exception
                // is swallowed, so the page never sees a failure.
                if (i >= 31) {
                    Object systemService = context.getSystemService("vibrator_manager");
                    systemService.getClass();
                    ((VibratorManager) systemService).getDefaultVibrator().vibrate(NotificationChannelHelper.oneShot(d));
                } else {
                    Object systemService2 = context.getSystemService("vibrator");
                    systemService2.getClass();
                    Vibrator vibrator = (Vibrator) systemService2;
                    if (i >= 26) {
                        vibrator.vibrate(NotificationChannelHelper.oneShot(d));
                    } else {
                        vibrator.vibrate(d);
                    }
                }
            } catch (Exception unused) {
            }
        } catch (Exception unused2) {
        }
    }

    /**
     * A blank title falls back to a default, but the body is never defaulted. A null or blank deep
     * link becomes "/dashboard".
     */
    @JavascriptInterface
    public final void showNotification(String title, String body, String deepLinkUrl) {
        String titleParam = title;
        titleParam.getClass();
        body.getClass();
        Context mainActivity = this.activity;
        if (StringUtils.isBlank(titleParam)) {
            titleParam = "Acme Portal";
        }
        String finalTitle = titleParam;
        if (deepLinkUrl == null || StringUtils.isBlank(deepLinkUrl)) {
            deepLinkUrl = "/dashboard";
        }
        String finalDeepLink = deepLinkUrl;
        int sdk = Build.VERSION.SDK_INT;
        // On API 26 and up, the channel is built and registered on every call before posting,
        // because a notification needs an existing channel.
        if (sdk >= 26) {
            NotificationChannelHelper.prepare();
            NotificationChannel channel = NotificationChannelHelper.createChannel();
            NotificationChannelHelper.applySettings(channel);
            NotificationChannelHelper.applyAlertSettings(channel);
            Object systemService = mainActivity.getSystemService("notification");
            systemService.getClass();
            ((NotificationManager) systemService).createNotificationChannel(channel);
        }
        // On API 33 and up, the method returns silently without posting if POST_NOTIFICATIONS has
        // not been granted.
        if (sdk >= 33) {
            int permissionCheck = ContextPermissions.checkPermission(mainActivity, "android.permission.POST_NOTIFICATIONS");
            if (permissionCheck != 0) {
                return;
            }
        }
        // A tap reopens MainActivity with the deep link path in extra_deep_link_path. CLEAR_TOP
        // with SINGLE_TOP reuses a running top instance instead of stacking a new one.
        Intent launchIntent = new Intent(mainActivity, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra("extra_deep_link_path", finalDeepLink);
        // Masking the time with 2147483647 keeps the request code non-negative and different for
        // each millisecond, so FLAG_UPDATE_CURRENT does not overwrite the deep link of an earlier
        // notification.
        int requestCode = (int) (System.currentTimeMillis() & 2147483647L);
        PendingIntent contentIntent = PendingIntent.getActivity(mainActivity, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(mainActivity, "rennovex_alerts");
        Notification notification = builder.notification;
        notification.icon = R.drawable.ic_launcher_foreground;
        // Title, body and big text all pass through limitLength before they are shown.
        builder.contentTitle = NotificationBuilder.limitLength(finalTitle);
        builder.contentText = NotificationBuilder.limitLength(body);
        TextStyle style = new TextStyle(1, false);
        style.bigText = NotificationBuilder.limitLength(body);
        builder.setStyle(style);
        builder.priority = 1;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        builder.contentIntent = contentIntent;
        NotificationManagerHelper managerHelper = new NotificationManagerHelper(mainActivity);
        // The ID comes from the current time, so each call posts a separate notification instead
        // of replacing the previous one.
        int nextNotificationId = (int) (System.currentTimeMillis() % 2147483647L);
        Notification builtNotification = builder.build();
        BaseBundle extras = builtNotification.extras;
        boolean useSideChannel = extras != null && extras.getBoolean("android.support.useSideChannel");
        if (useSideChannel) {
            // Deliver through the side channel and drop any copy posted directly.
            NotifyTask notifyTask = new NotifyTask(mainActivity.getPackageName(), nextNotificationId, builtNotification);
            // The shared side channel is created lazily under the lock, so concurrent callers
            // create only one instance.
            synchronized (NotificationManagerHelper.lock) {
                if (NotificationManagerHelper.sideChannel == null) {
                    NotificationManagerHelper.sideChannel = new SideChannelManager(mainActivity.getApplicationContext());
                }
                NotificationManagerHelper.sideChannel.handler.obtainMessage(0, notifyTask).sendToTarget();
            }
            managerHelper.manager.cancel(null, nextNotificationId);
        } else {
            managerHelper.manager.notify(null, nextNotificationId, builtNotification);
        }
    }

    /**
     * A blank filename or a null MIME type gets a PDF default, but a blank MIME type is passed on
     * unchanged. The save runs on DocumentSaver.executor, not in the bridge call.
     */
    @JavascriptInterface
    public final void downloadBase64File(String base64Content, String filename, String mimeType) {
        base64Content.getClass();
        filename.getClass();
        String safeFilename = StringUtils.isBlank(filename) ? "acme_export.pdf" : filename;
        String safeMime = mimeType == null ? "application/pdf" : mimeType;
        DocumentSaver.executor.execute(new PdfSaveTask(base64Content, safeFilename, this.activity, safeMime));
    }

    @JavascriptInterface
    public final void openPdfUrl(String url, String filename) {
        url.getClass();
        String fullUrl = url;
        // A URL that does not start with "http" is treated as a relative path. Its '/' characters
        // are trimmed by trimChar, and it is appended to the portal base URL.
        if (!fullUrl.startsWith("http")) {
            String e = StringUtils.trimChar(fullUrl, '/');
            fullUrl = "https://school-portal.example/".concat(e == null ? "null" : e);
        }
        // The WebView's own user agent is passed on, so the download request identifies itself the
        // same way the page does.
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent.getClass();
        // A non-blank filename becomes an attachment header value. For example, report.pdf gives
        // attachment; filename="report.pdf". A null or blank name gives null.
        String safeFilename = (filename == null || StringUtils.isBlank(filename)) ? null : TextJoin.concat("attachment; filename=\"", filename, "\"");
        DocumentSaver.saveDocument(this.activity, fullUrl, userAgent, safeFilename, "application/pdf");
    }

    @JavascriptInterface
    public final void shareText(String title, String text, String url) {
        title.getClass();
        text.getClass();
        // With no URL, only the text is shared. Otherwise the URL is appended on a new line, so
        // "Hi" with "u" becomes "Hi\nu".
        String textToShare = (url == null || StringUtils.isBlank(url)) ? text : text + "\n" + url;
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new ScriptOrShareTask(this, title, textToShare, 1));
    }

    /**
     * Uses NativeActionTask with flag 0. openQrScanner uses flag 2 and unlockWithBiometric uses
     * flag 1, so keep these flags distinct.
     */
    @JavascriptInterface
    public final void getCurrentLocation(String callbackName) {
        callbackName.getClass();
        String sanitizeDottedName = sanitizeDottedName(callbackName);
        if (sanitizeDottedName == null) {
            return;
        }
        this.activity.runOnUiThread(new NativeActionTask(this, sanitizeDottedName, 0));
    }

    @JavascriptInterface
    public final void openQrScanner(String callbackName) {
        callbackName.getClass();
        String sanitizeDottedName = sanitizeDottedName(callbackName);
        if (sanitizeDottedName == null) {
            return;
        }
        this.activity.runOnUiThread(new NativeActionTask(this, sanitizeDottedName, 2));
    }

    /**
     * All four arguments must be non-null. The task is DownloadTask with flag 1, and signPasskey
     * uses flag 0 with its arguments in the same positions.
     */
    @JavascriptInterface
    public final void enrollPasskey(String userName, String userDisplayName, String origin, String callbackName) {
        userName.getClass();
        userDisplayName.getClass();
        origin.getClass();
        callbackName.getClass();
        String sanitizeDottedName = sanitizeDottedName(callbackName);
        if (sanitizeDottedName == null) {
            return;
        }
        this.activity.runOnUiThread(new DownloadTask(this, userName, userDisplayName, origin, sanitizeDottedName, 1));
    }

    @JavascriptInterface
    public final void signPasskey(String userName, String rpId, String permaLinkUrl, String callbackName) {
        userName.getClass();
        rpId.getClass();
        permaLinkUrl.getClass();
        callbackName.getClass();
        String sanitizeDottedName = sanitizeDottedName(callbackName);
        if (sanitizeDottedName == null) {
            return;
        }
        this.activity.runOnUiThread(new DownloadTask(this, userName, rpId, permaLinkUrl, sanitizeDottedName, 0));
    }

    /**
     * True only when a passkey credential ID is stored and the keystore still holds
     * rennovex_sms_passkey_ec. Any keystore error counts as false.
     */
    @JavascriptInterface
    public final boolean hasPasskey() {
        String cred = this.activity.getSharedPreferences("rennovex_secure_creds", 0).getString("passkey_cred_id", null);
        if (cred == null || cred.length() == 0) {
            return false;
        }
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            return ks.containsAlias("rennovex_sms_passkey_ec");
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public final String getPasskeyUser() {
        String id = this.activity.getSharedPreferences("rennovex_secure_creds", 0).getString("passkey_user_id", "");
        // Never returns null. A missing user ID comes back as an empty string.
        return id != null ? id : "";
    }
}
