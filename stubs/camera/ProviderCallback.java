/* Stand-in for CameraX's getInstance step that hands on the initialised provider. */
package camera;

import android.content.Context;

import java.util.function.Function;

public final class ProviderCallback implements Function<Object, Object> {
    public final Context context;

    public ProviderCallback(int kind, Context context) {
        this.context = context;
    }

    @Override
    public Object apply(Object provider) {
        return provider;
    }
}
