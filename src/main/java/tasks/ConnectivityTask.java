/*
 * Packs several small steps into one class used as either a Runnable or a Consumer, picked by
 * kind. The scan path runs in a fixed order. Kind 11 binds the camera with a kind 13 consumer.
 * Each frame goes through kind 13 to barcodeScanner with a kind 14 consumer. Kind 14 lets only the
 * first non-null text past the scanning flag and posts kind 12 to the UI thread, which returns the
 * result and finishes. Kind 10 feeds the recomputed online state into a kind 0 ActionRunnable on
 * the calling thread.
 */
package tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Log;

import app.web.ActionRunnable;

import camera.CameraProviderHolder;

import chain.ChainedFuture;

import java.util.function.Consumer;

import site.rennovex.sms.MainActivity;
import site.rennovex.sms.ui.QrScannerActivity;

/**
 * Kind 10 reads MainActivity's online state again after a network is lost (first is the activity,
 * second its ConnectivityManager). Kind 11 binds the scanner's camera once the provider future
 * (first) is done, handing each frame to the barcode scanner of the QrScannerActivity (second).
 * Kind 12 returns the scanned text (second) from the QrScannerActivity (first). As a consumer of
 * that scanner (first), kind 13 takes each frame and kind 14 each scan's text, or null.
 */
public final class ConnectivityTask implements Runnable, Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public ConnectivityTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:
                MainActivity activity = (MainActivity) this.first;
                new ActionRunnable(activity, MainActivity.isOnline((ConnectivityManager) this.second), 0).run();
                break;
            case 11:
                QrScannerActivity scanner = (QrScannerActivity) this.second;
                try {
                    // Any failure getting the provider or binding is only logged. cameraSession
                    // then stays null, so TorchToggleListener ignores taps.
                    CameraProviderHolder provider = (CameraProviderHolder) ((ChainedFuture) this.first).get();
                    scanner.cameraSession = provider.bindToLifecycle(scanner, scanner.previewView, scanner.cameraExecutor,
                            new ConnectivityTask(13, scanner, null));
                } catch (Exception e) {
                    Log.e("QrScanner", "Camera binding failed", e);
                }
                break;
            // Any kind other than 10 and 11 lands here and treats first as the scanner and second
            // as the result text.
            default:
                QrScannerActivity done = (QrScannerActivity) this.first;
                // The text travels back under extra_scan_result with RESULT_OK.
                done.setResult(Activity.RESULT_OK, new Intent().putExtra("extra_scan_result", (String) this.second));
                done.finish();
        }
    }

    @Override
    public final void accept(Object value) {
        QrScannerActivity scanner = (QrScannerActivity) this.first;
        if (this.kind == 13) {
            // Every frame goes to the scanner. The kind 14 consumer it receives is handed the text
            // found, or null.
            scanner.barcodeScanner.process((Bitmap) value, new ConnectivityTask(14, scanner, null));
        } else if (value != null && scanner.scanning.compareAndSet(false, true)) {
            // Only the first code read is returned.
            scanner.runOnUiThread(new ConnectivityTask(12, scanner, value));
        }
    }
}
