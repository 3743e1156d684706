/*
 * Shows a long toast with an exception's message on the activity: kind 0 reports a failed save,
 * and any other kind reports a failed download. It must run on the UI thread, so callers post it
 * with runOnUiThread.
 */
package app.pdf;

import android.app.Activity;
import android.widget.Toast;

public final class ErrorToastTask implements Runnable {
    public final Activity activity;
    public final Exception error;
    public final int kind;

    public ErrorToastTask(Activity activity, Exception exc, int i) {
        this.kind = i;
        this.activity = activity;
        this.error = exc;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Exception exc = this.error;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                // Kind 0 is what PdfSaveTask posts when decoding or writing a document throws.
                Toast.makeText(activity, "Could not save file: " + exc.getMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                Toast.makeText(activity, "Download failed: " + exc.getMessage(), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
