/* Stand-in for CameraX's ProcessCameraProvider. There is no camera device here: binding gives a
   CameraSession, the camera's stand-in. */
package camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import futures.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class CameraProviderHolder {
    public static final CameraProviderHolder INSTANCE = new CameraProviderHolder();
    public final Object lock = new Object();
    public ListenableFuture providerFuture;
    public android.content.Context appContext;

    public CameraSession bindToLifecycle(Activity owner, View preview, Executor analysisExecutor, Consumer<Bitmap> analyzer) {
        // The owner and preview go unused, so no lifecycle binding or preview happens.
        return new CameraSession(analysisExecutor, analyzer);
    }
}
