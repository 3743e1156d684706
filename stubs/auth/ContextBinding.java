/* Stand-in for AndroidX Biometric's injector: the context the biometric check runs against. */
package auth;

import android.content.Context;

public final class ContextBinding {
    public final Context context;

    public ContextBinding(Context context, int kind) {
        this.context = context;
    }
}
