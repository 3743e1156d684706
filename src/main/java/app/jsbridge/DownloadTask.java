/*
 * Runs one queued request and always ends by answering the page or showing an error. Kind 2
 * fetches a file with the page's session into the cache and hands it to DocumentSaver to open.
 * Kinds 1 and 0 share one AndroidKeyStore EC key alias and one private preferences file. Enrolling
 * (1) creates the key and stores a random credential id. Signing (0) needs both the key and that
 * id, so it replies "No passkey enrolled" until enrollment has run once. Every passkey outcome,
 * exceptions included, becomes a single JSON string sent to the callback named in fourth.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.webkit.CookieManager;

import app.pdf.DocumentSaver;
import app.pdf.ErrorToastTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;

import org.json.JSONObject;

import site.rennovex.sms.bridge.RennovexJsBridge;

/**
 * Work chosen by kind. 2 downloads url (first) over HTTP with the web view's user agent (fourth)
 * and cookies into cache/pdfs, named from contentDisposition (third) and mimeType (second), then
 * opens it. 1 enrolls a passkey (userName, displayName, origin) and 0 signs with it (userName,
 * rpId, permaLinkUrl); both answer the page's callback (fourth).
 */
public final class DownloadTask implements Runnable {
    public final Object owner;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final int kind;

    public DownloadTask(Object owner, String first, String second, String third, String fourth, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    /**
     * Download shortcut that fixes kind at 2, so on this path owner is always an Activity.
     */
    public DownloadTask(Activity activity, String url, String mimeType, String contentDisposition, String userAgent) {
        this(activity, url, mimeType, contentDisposition, userAgent, 2);
    }

    @Override
    public final void run() {
        // Kind 2 treats owner as an Activity and every other kind as a RennovexJsBridge. Both
        // casts sit outside the try blocks, so a mismatched owner throws instead of producing a
        // reply.
        if (this.kind == 2) {
            download((Activity) owner);
            return;
        }
        RennovexJsBridge bridge = (RennovexJsBridge) owner;
        // Mode 0 is MODE_PRIVATE. NativeActionTask reads its saved login from this same file.
        SharedPreferences prefs = bridge.activity.getSharedPreferences("rennovex_secure_creds", 0);
        try {
            // success is set before any work runs, but this object is sent only when every step
            // below succeeds. Every failure path sends a ReplyHandler.failure string instead.
            JSONObject reply = new JSONObject().put("success", true);
            if (this.kind == 1) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
                // Purpose 4 is PURPOSE_SIGN with a SHA-256 digest, which matches the
                // SHA256withECDSA signature used when signing. Enrolling again reuses the same
                // alias, so signing always uses the newest key.
                generator.initialize(new KeyGenParameterSpec.Builder("rennovex_sms_passkey_ec", 4).setDigests("SHA-256").build());
                KeyPair pair = generator.generateKeyPair();
                byte[] id = new byte[16];
                new SecureRandom().nextBytes(id);
                // Flag 11 is URL_SAFE | NO_PADDING | NO_WRAP. The 16 random bytes become a
                // 22-character id with no '=' and no line breaks.
                String credentialId = Base64.encodeToString(id, 11);
                // apply() writes in the background. Signing later reads passkey_cred_id back from
                // this file.
                prefs.edit().putString("passkey_cred_id", credentialId).putString("passkey_user_id", first).apply();
                // Flag 2 is NO_WRAP, so the encoded public key arrives as one unbroken Base64
                // line.
                reply.put("credentialId", credentialId).put("publicKey", Base64.encodeToString(pair.getPublic().getEncoded(), 2))
                        .put("userName", first).put("displayName", second).put("origin", third);
            } else {
                String credentialId = prefs.getString("passkey_cred_id", null);
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // An AndroidKeyStore instance must be loaded with null before any entry can be
                // read.
                keyStore.load(null);
                PrivateKey key = (PrivateKey) keyStore.getKey("rennovex_sms_passkey_ec", null);
                // The stored id and the key can each exist without the other. Either one missing
                // gives the same failure and skips signing.
                if (credentialId == null || key == null) {
                    bridge.postToUi(fourth, ReplyHandler.failure("No passkey enrolled"));
                    return;
                }
                // The signed bytes are exactly this JSON string, and it is returned as signedData.
                // A verifier must check the signature against that string rather than rebuilding
                // the JSON.
                String signedData = new JSONObject().put("userName", first).put("rpId", second).put("permaLinkUrl", third).toString();
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(key);
                signature.update(signedData.getBytes(StandardCharsets.UTF_8));
                reply.put("credentialId", credentialId).put("signedData", signedData)
                        .put("signature", Base64.encodeToString(signature.sign(), 2));
            }
            bridge.postToUi(fourth, reply.toString());
        } catch (Exception e) {
            // String.valueOf turns an exception with no message into the text "null", so failure
            // always gets a string.
            bridge.postToUi(fourth, ReplyHandler.failure(String.valueOf(e.getMessage())));
        }
    }

    private void download(Activity activity) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(first).openConnection();
            // The WebView's user agent and cookies for this URL go with the request, so the server
            // sees the same session as the page.
            connection.setRequestProperty("User-Agent", fourth);
            String cookies = CookieManager.getInstance().getCookie(first);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299, for example 404, becomes an IOException. It is then
            // shown as a toast and no file is written.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            File folder = new File(activity.getCacheDir(), "pdfs");
            // The mkdirs result is ignored. It returns false when the folder already exists, which
            // is the normal case after the first download.
            folder.mkdirs();
            // A download that resolves to an existing name overwrites that file in cache/pdfs.
            File file = new File(folder, DocumentSaver.resolveFileName(first, third, second));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // try-with-resources closes both streams before the file is opened, so the viewer
                // gets the complete content.
                in.transferTo(out);
            }
            // A null mimeType falls back to application/pdf when choosing a viewer.
            DocumentSaver.openFile(activity, file, second == null ? "application/pdf" : second);
        } catch (Exception e) {
            // Any failure, including the HTTP status check above, is reported through
            // ErrorToastTask run on the UI thread.
            activity.runOnUiThread(new ErrorToastTask(activity, e, 1));
        }
    }
}
