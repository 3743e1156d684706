/* Stand-in for AndroidX Core's ActivityRecreator posts: 17 records the token on the callbacks,
   18 unregisters the callbacks from the application. */
package app.os;

import android.app.Application;

import app.recreate.ActivityCallbacks;

public final class HandlerMessage implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public HandlerMessage(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 17) {
            ((ActivityCallbacks) first).token = second;
        } else {
            ((Application) first).unregisterActivityLifecycleCallbacks((ActivityCallbacks) second);
        }
    }
}
