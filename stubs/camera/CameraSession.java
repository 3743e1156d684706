/* Stand-in for the bound camera: a torch, and the frames that the host hands it, as the lens
   would, go to the analyzer on its executor. */
package camera;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class CameraSession {
    public final Executor analysisExecutor;
    public final Consumer<Bitmap> analyzer;
    public boolean torchOn;

    public CameraSession(Executor analysisExecutor, Consumer<Bitmap> analyzer) {
        this.analysisExecutor = analysisExecutor;
        this.analyzer = analyzer;
    }

    public void enableTorch(boolean on) {
        // Only records the flag: no torch is switched on and nothing is returned.
        torchOn = on;
    }

    public void deliverFrame(Bitmap frame) {
        analysisExecutor.execute(() -> analyzer.accept(frame));
    }
}
