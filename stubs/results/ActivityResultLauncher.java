/* Stand-in for AndroidX Activity's ActivityResultLauncher. */
package results;

import android.app.Activity;
import android.content.Intent;

import contracts.ResultContract;

public final class ActivityResultLauncher {
    public final Activity activity;
    public final int requestCode;
    public final ResultContract contract;
    public final ResultListener listener;

    public ActivityResultLauncher(Activity activity, int requestCode, ResultContract contract, ResultListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.listener = listener;
    }

    public void launch(Object input) {
        switch (contract.kind) {
            case 0:
                // Always asks the system, even for granted permissions, which AndroidX's contract
                // answers at once without a request.
                activity.requestPermissions((String[]) input, requestCode);
                break;
            case 1:
                activity.requestPermissions(new String[]{(String) input}, requestCode);
                break;
            default:
                activity.startActivityForResult((Intent) input, requestCode);
        }
    }
}
