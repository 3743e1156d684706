/* Stand-in for CameraX's context holder used during initialisation. */
package appcontext;

import android.content.Context;

public final class AppContextSource {
    public final Context context;

    public AppContextSource(Context context) {
        this.context = context;
    }
}
