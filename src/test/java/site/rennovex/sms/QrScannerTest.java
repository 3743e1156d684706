/*
 * Tests the QR scanner round trip: the bridge starts QrScannerActivity for a result, the test
 * builds that activity from the captured intent, and it pushes frames straight into the activity's
 * camera session. The scanner's result is then handed back to the main activity, which replies to
 * the page callback. scannerIntent links openScanner to returnToApp, so openScanner must run
 * first.
 */
package site.rennovex.sms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.rennovex.sms.ui.QrScannerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrScannerTest extends AppTestBase {
    private static final String CAMERA = "android.permission.CAMERA";
    private Intent scannerIntent;

    /**
     * Granting the camera before the scanner is built lets its camera session start at once;
     * without it the scanner asks first.
     */
    private QrScannerActivity openScanner(boolean cameraHeld) {
        launch();
        if (cameraHeld) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        bridge().openQrScanner("portal.onScan");
        // The captured intent is used both to build the scanner and to route its result back.
        scannerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, scannerIntent).setup().get();
        idle();
        return scanner;
    }

    private void returnToApp(QrScannerActivity scanner) {
        // Passes the scanner's result code and intent to the main activity the way the system
        // would on return.
        shadowOf(activity).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Draws text as a 240x240 black-on-white QR code using ZXing; null leaves a blank white frame.
     */
    private static Bitmap picture(String text) throws Exception {
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        return picture;
    }

    @Test
    public void scannedQrCodeReachesThePageOnceAndBlankPicturesNothing() throws Exception {
        QrScannerActivity scanner = openScanner(true);
        assertNotNull(scanner.cameraSession);
        scanner.cameraSession.deliverFrame(picture(null));
        // Gives any frame work time to finish, so the check proves a blank frame does not close
        // the scanner.
        Thread.sleep(300);
        idle();
        assertFalse(scanner.isFinishing());
        // Two codes arrive in a row, but only the first must reach the page, and the scanner
        // finishes after it.
        scanner.cameraSession.deliverFrame(picture("STU-2026-0042"));
        scanner.cameraSession.deliverFrame(picture("STU-2026-0099"));
        idleUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        returnToApp(scanner);
        assertEquals("STU-2026-0042", lastReply("portal.onScan").getString("text"));
        // The reply handler is cleared after use, so a later result cannot reply again.
        assertNull(activity.scanReplyHandler);
    }

    @Test
    public void torchButtonTurnsTheTorchOnAndOff() {
        QrScannerActivity scanner = openScanner(true);
        // Each click toggles the session's torch and the button label together.
        Button torch = scanner.torchButton;
        torch.performClick();
        assertTrue(scanner.cameraSession.torchOn);
        assertEquals("Flashlight: On", torch.getText().toString());
        torch.performClick();
        assertFalse(scanner.cameraSession.torchOn);
        assertEquals("Flashlight: Off", torch.getText().toString());
    }

    @Test
    public void cancelReachesThePageAsACancel() throws Exception {
        // The cancel button is the second child of the torch button's parent.
        QrScannerActivity scanner = openScanner(true);
        ((android.view.ViewGroup) scanner.torchButton.getParent()).getChildAt(1).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        returnToApp(scanner);
        // A cancel reaches the page as a reply with cancelled set to true.
        assertTrue(lastReply("portal.onScan").getBoolean("cancelled"));
    }

    @Test
    public void cameraIsAskedForAndARefusalClosesTheScanner() {
        // Without the camera the scanner asks for it and starts no session.
        QrScannerActivity scanner = openScanner(false);
        assertEquals(CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(scanner.cameraSession);
        // A refusal (-1) closes the scanner with a toast.
        answerPermissions(scanner, -1);
        assertTrue(scanner.isFinishing());
        assertEquals("Camera permission is needed to scan", ShadowToast.getTextOfLatestToast());
        // A fresh scanner built from the same intent starts its camera once the permission is
        // granted (0).
        QrScannerActivity granted = Robolectric.buildActivity(QrScannerActivity.class, scannerIntent).setup().get();
        answerPermissions(granted, 0);
        idle();
        assertNotNull(granted.cameraSession);
    }
}
