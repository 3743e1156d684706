/*
 * Runnable with two jobs chosen by kind. Kind 0 shows the "Downloading document..." toast. Any
 * other kind recreates the activity, unless it is finishing. On API 28 and up it just calls
 * recreate. On older APIs it may relaunch through reflected framework objects from
 * RecreateReflection, posting before and after messages on its main handler around the relaunch.
 * Whenever a reflective step can't run, it falls back to a plain recreate.
 */
package app.pdf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import app.os.HandlerMessage;

import java.lang.reflect.Method;

import app.recreate.ActivityCallbacks;
import app.recreate.RecreateReflection;

public final class RecreateOrToastTask implements Runnable {
    public final Activity activity;
    public final int kind;

    public RecreateOrToastTask(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                Toast.makeText(activity, "Downloading document...", Toast.LENGTH_SHORT).show();
                return;
            default:
                if (activity.isFinishing()) {
                    return;
                }
                Handler handler = RecreateReflection.mainHandler;
                Method method = RecreateReflection.relaunchMethod;
                int i2 = Build.VERSION.SDK_INT;
                if (i2 >= 28) {
                    activity.recreate();
                    return;
                }
                // On API 26 and 27 the reflective path needs the relaunch method; without it,
                // control drops to the plain recreate at the end.
                if ((i2 != 26 && i2 != 27) || method != null) {
                    // With neither reflected map field available, no token lookup is possible, so
                    // a plain recreate is done.
                    if (RecreateReflection.tokenMapField == null && RecreateReflection.clientRecordMapField == null) {
                        activity.recreate();
                        return;
                    }
                    try {
                        Object token = RecreateReflection.tokenMap.get(activity);
                        // The client record is looked up only when a token was found. If either is
                        // missing, the code falls through to the plain recreate.
                        Object clientRecord = token == null ? null : RecreateReflection.clientRecordMap.get(activity);
                        if (token != null && clientRecord != null) {
                            Application application = activity.getApplication();
                            ActivityCallbacks activityCallbacks = new ActivityCallbacks(activity);
                            // The callbacks are registered before the relaunch, and message 18 is
                            // posted in finally so it follows message 17 even when the invoke
                            // throws.
                            application.registerActivityLifecycleCallbacks(activityCallbacks);
                            handler.post(new HandlerMessage(17, activityCallbacks, token));
                            try {
                                if (i2 == 26 || i2 == 27) {
                                    // On API 26 and 27 the reflected method is called on the
                                    // client record with the token, false flags and null values
                                    // for the other arguments. Other API levels use recreate
                                    // inside the same before/after messages.
                                    method.invoke(clientRecord, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                } else {
                                    activity.recreate();
                                }
                            } finally {
                                handler.post(new HandlerMessage(18, application, activityCallbacks));
                            }
                            return;
                        }
                    } catch (Throwable th) {
                        // Reflective relaunch failed; fall back to a plain recreate below.
                    }
                }
                activity.recreate();
                return;
        }
    }
}
