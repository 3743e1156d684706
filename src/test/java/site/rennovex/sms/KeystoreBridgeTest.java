/*
 * Tests the bridge's biometric credential store and its passkey methods. Every reply goes to the
 * page callback named by the caller and is read back with lastReply. A saved login is kept
 * encrypted in shared preferences and is only handed back after Robolectric's BiometricPrompt
 * shadow reports success. An enrolled passkey returns an EC public key that must verify the
 * signature of a later signing request.
 */
package site.rennovex.sms;

import android.hardware.biometrics.BiometricPrompt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;

import site.rennovex.sms.bridge.RennovexJsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KeystoreBridgeTest extends AppTestBase {

    @Test
    public void savedLoginIsUnlockedOnlyBehindTheBiometricPrompt() throws Exception {
        launch();
        RennovexJsBridge bridge = bridge();
        // Before anything is saved, unlocking answers at once with an error and shows no prompt.
        bridge.unlockWithBiometric("login.done");
        assertEquals("No saved credentials", lastReply("login.done").getString("error"));
        // The email is padded with spaces to check that it is trimmed on save, as the later reply
        // shows.
        assertTrue(bridge.saveBiometricCredentials(" pupil@school.example ", "s3cret!"));
        assertTrue(bridge.hasBiometricCredentials());
        // The stored cipher text must not contain the plain password.
        assertFalse(activity.getSharedPreferences("rennovex_secure_creds", 0).getString("cred_cipher", "").contains("s3cret"));
        bridge.unlockWithBiometric("login.done");
        // The reply only arrives after the prompt succeeds and its callback has run on the looper.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        JSONObject login = lastReply("login.done");
        assertEquals("pupil@school.example", login.getString("email"));
        assertEquals("s3cret!", login.getString("password"));
        bridge.unlockWithBiometric("login.done");
        // A cancelled prompt passes its error message to the page unchanged.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled by user");
        idle();
        assertEquals("Cancelled by user", lastReply("login.done").getString("error"));
        bridge.clearBiometricCredentials();
        assertFalse(bridge.hasBiometricCredentials());
    }

    @Test
    public void enrolledPasskeySignsWhatThePageAsksVerifiably() throws Exception {
        launch();
        RennovexJsBridge bridge = bridge();
        // Signing before any enrolment must fail with an error.
        bridge.signPasskey("pupil", "school-portal.example", "https://school-portal.example/p/1", "pk.signed");
        assertEquals("No passkey enrolled", lastReply("pk.signed").getString("error"));
        assertFalse(bridge.hasPasskey());
        bridge.enrollPasskey("pupil", "Pupil One", "https://school-portal.example", "pk.enrolled");
        JSONObject enrolled = lastReply("pk.enrolled");
        assertTrue(bridge.hasPasskey());
        assertEquals("pupil", bridge.getPasskeyUser());
        bridge.signPasskey("pupil", "school-portal.example", "https://school-portal.example/p/1", "pk.signed");
        JSONObject signed = lastReply("pk.signed");
        // Matching credential ids tie the signature to the key that was enrolled.
        assertEquals(enrolled.getString("credentialId"), signed.getString("credentialId"));
        // signedData is itself a JSON string that carries the page URL it was signed for.
        assertEquals("https://school-portal.example/p/1", new JSONObject(signed.getString("signedData")).getString("permaLinkUrl"));
        // The signature is checked with plain JDK crypto: publicKey is Base64 X.509 encoded, and
        // the signature covers the exact UTF-8 bytes of signedData.
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(enrolled.getString("publicKey")))));
        verifier.update(signed.getString("signedData").getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(signed.getString("signature"))));
    }
}
