/*
 * Toggles the flashlight flag kept on QrScannerActivity, applies it to the bound CameraSession and
 * relabels the button to match.
 */
package scanner;

import android.view.View;
import android.widget.Button;

import camera.CameraSession;

import site.rennovex.sms.ui.QrScannerActivity;

/** Turns the torch on and off once the camera is bound, and shows its state on the button. */
public final class TorchToggleListener implements View.OnClickListener {
    public final QrScannerActivity activity;
    public final Button button;

    public TorchToggleListener(QrScannerActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        CameraSession session = activity.cameraSession;
        // Before the camera is bound, a tap does nothing and the flag is left unchanged, so the
        // label and the torch stay in step.
        if (session == null) {
            return;
        }
        activity.torchEnabled = !activity.torchEnabled;
        session.enableTorch(activity.torchEnabled);
        // The label follows the flag, not a confirmation from the camera.
        button.setText(activity.torchEnabled ? "Flashlight: On" : "Flashlight: Off");
    }
}
