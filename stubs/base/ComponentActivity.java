/* Stand-in for AndroidX Activity's ComponentActivity: result launchers and the back dispatcher. */
package base;

import android.app.Activity;
import android.content.Intent;

import app.web.ToggleController;

import contracts.ResultContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import results.ActivityResult;
import results.ActivityResultLauncher;
import results.ResultListener;

public class ComponentActivity extends Activity {

    private final List<ActivityResultLauncher> launchers = new ArrayList<>();
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public final ActivityResultLauncher registerLauncher(ResultListener listener, ResultContract contract) {
        // Request codes run 1, 2, 3 in registration order, whereas AndroidX's registry picks
        // random codes. Nothing checks that registration comes before the activity starts.
        ActivityResultLauncher launcher = new ActivityResultLauncher(this, launchers.size() + 1, contract, listener);
        launchers.add(launcher);
        return launcher;
    }

    public final BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    private ActivityResultLauncher launcher(int requestCode, boolean forPermissions) {
        if (requestCode < 1 || requestCode > launchers.size()) {
            return null;
        }
        ActivityResultLauncher launcher = launchers.get(requestCode - 1);
        return (launcher.contract.kind != 2) == forPermissions ? launcher : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultLauncher launcher = launcher(requestCode, false);
        if (launcher == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        launcher.listener.onResult(new ActivityResult(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityResultLauncher launcher = launcher(requestCode, true);
        if (launcher == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (launcher.contract.kind == 1) {
            launcher.listener.onResult(grantResults.length > 0 && grantResults[0] == 0);
            return;
        }
        Map<String, Boolean> grants = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            grants.put(permissions[i], grantResults[i] == 0);
        }
        launcher.listener.onResult(grants);
    }

    @Override
    public void onBackPressed() {
        for (int i = backDispatcher.callbacks.size() - 1; i >= 0; i--) {
            ToggleController callback = backDispatcher.callbacks.get(i);
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    public static final class BackDispatcher {
        final List<ToggleController> callbacks = new ArrayList<>();

        /**
         * The owner is ignored, so the callback is never tied to or removed with the owner's
         * lifecycle as AndroidX's dispatcher does.
         */
        public void addCallback(Activity owner, ToggleController callback) {
            callbacks.add(callback);
        }
    }
}
