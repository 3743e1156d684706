/* Stand-in for ML Kit's BarcodeScanner: runs the engine on its executor and reports the first
   code found in a frame, or null. */
package barcode;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import options.ScanOptions;

import support.LibraryLogger;

public final class CodeScanner {
    public static final ScanOptions DEFAULT_OPTIONS = new ScanOptions();
    public final ScannerEngine engine;
    public final Executor executor;
    public final LibraryLogger logger;
    private volatile boolean closed;

    public CodeScanner(ScannerEngine engine, Executor executor, LibraryLogger logger) {
        this.engine = engine;
        this.executor = executor;
        this.logger = logger;
    }

    /**
     * Gives one text or null, whereas ML Kit's process returns a Task listing every barcode found.
     */
    public void process(Bitmap frame, Consumer<String> onResult) {
        executor.execute(() -> {
            if (!closed) {
                onResult.accept(engine.decode(frame));
            }
        });
    }

    public void close() {
        closed = true;
    }
}
