/* Stand-in for AndroidX Core's notification side channel. No side-channel listener service runs
   here, so its handler only takes the messages. */
package notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class SideChannelManager {
    public final Context context;
    /**
     * Runs on the main looper, unlike AndroidX, which starts its own thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SideChannelManager(Context context) {
        this.context = context;
    }
}
