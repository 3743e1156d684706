/* Stand-in for AppCompat's AlertDialog.Builder; it hands on to the framework's AlertDialog. */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import app.alert.AlertParams;

public final class AlertDialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns the framework AlertDialog, whereas AppCompat's builder returns AppCompat's own
     * AlertDialog.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                .setNeutralButton(params.neutralButtonText, params.neutralButtonListener)
                .create();
    }
}
