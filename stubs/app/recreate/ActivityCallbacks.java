/* Stand-in for AndroidX Core's ActivityRecreator lifecycle callbacks: they note the relaunched
   activity's token while the relaunch runs. */
package app.recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;
    public Object token;

    public ActivityCallbacks(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every callback here is empty, unlike AndroidX's recreator callbacks, which track the
     * activity starting and being destroyed.
     */
    public void onActivityCreated(Activity a, Bundle state) {
    }

    public void onActivityStarted(Activity a) {
    }

    public void onActivityResumed(Activity a) {
    }

    public void onActivityPaused(Activity a) {
    }

    public void onActivityStopped(Activity a) {
    }

    public void onActivitySaveInstanceState(Activity a, Bundle state) {
    }

    public void onActivityDestroyed(Activity a) {
    }
}
