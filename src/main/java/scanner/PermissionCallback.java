/*
 * Acts as the ResultListener for the scanner's camera permission request. Granted starts the
 * camera; refused shows a short toast and closes QrScannerActivity.
 */
package scanner;

import android.widget.Toast;

import results.ResultListener;

import site.rennovex.sms.ui.QrScannerActivity;

/** The camera permission answer: granted starts the camera, refused closes the scanner. */
public final class PermissionCallback implements ResultListener {
    public final QrScannerActivity activity;

    public PermissionCallback(QrScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object granted) {
        // granted must be a non-null Boolean, because it is unboxed directly.
        if ((Boolean) granted) {
            activity.startCamera();
        } else {
            Toast.makeText(activity, "Camera permission is needed to scan", Toast.LENGTH_SHORT).show();
            // The activity finishes without setResult, so its caller receives RESULT_CANCELED.
            activity.finish();
        }
    }
}
