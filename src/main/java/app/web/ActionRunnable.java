/*
 * Applies one boolean to one of three kinds of objects, chosen by kind, so that a state change can
 * be posted as a Runnable and run later. Kind 0 sets MainActivity's online flag and refreshes its
 * online state. Kind 1 records whether a CameraFragment is resumed. Any other kind switches a
 * CameraController active or inactive. Each branch casts the target, so the target's type must
 * match the kind.
 */
package app.web;

import tasks.ErrorMessage;
import tasks.RunnableTask;

import camera.CameraFragment;

import site.rennovex.sms.MainActivity;

import errors.ErrorCallback;

import control.CameraController;

public final class ActionRunnable implements Runnable {

    public final Object target;
    public final boolean flag;
    public final int kind;

    public ActionRunnable(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Stays false, so the fragment branch calls updateState(false).
        boolean restart = false;
        boolean connected = false;

        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity)this.target;
                // Read before online is overwritten: online false with flag true gives
                // applyOnlineState(true, true), while online true with flag true gives
                // applyOnlineState(true, false).
                boolean wasOnline = mainActivity.online;

                // Connection came back after being offline
                if (!wasOnline && this.flag) {
                    connected = true;
                }

                mainActivity.online = this.flag;
                mainActivity.applyOnlineState(this.flag, connected);
                break;
            case 1:
                CameraFragment cameraFragment = (CameraFragment)this.target;
                // The assignment stores flag first; updateState runs only when the fragment is now
                // resumed and its state is 4.
                if ((cameraFragment.resumed = this.flag) && cameraFragment.state == 4) {
                    cameraFragment.updateState(restart);
                }

                break;
            default:
                CameraController cameraController = (CameraController)this.target;
                // An unchanged flag does nothing, so repeated posts of the same value cause no
                // repeated work.
                if (cameraController.active != flag) {
                    cameraController.active = flag;
                    if (flag) {
                        // A start held back while inactive is posted after delayMillis, and
                        // pending is cleared so it is not posted a second time.
                        if (cameraController.pending) {
                            cameraController.host.handler()
                                    .postDelayed(new RunnableTask(21, cameraController),
                                            cameraController.delayMillis);
                            cameraController.pending = false;
                        }
                    } else {
                        ErrorMessage errorMessage = new ErrorMessage("The camera control has became inactive.");
                        ErrorCallback errorCallback = cameraController.errorCallback;
                        if (errorCallback != null) {
                            errorCallback.fail(errorMessage);
                            // Cleared after the failure so the same callback is not told twice.
                            cameraController.errorCallback = null;
                        }
                    }
                }

        }
    }
}
