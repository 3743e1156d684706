/* Stand-in for AndroidX Core's NotificationManagerCompat. */
package notification;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerHelper {
    public static final Object lock = new Object();
    public static SideChannelManager sideChannel;
    public final NotificationManager manager;

    public NotificationManagerHelper(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
