/* Stand-in for ML Kit's barcode registrar: one engine per options, and the scanner executor. */
package barcode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import options.ScanOptions;

public final class ScannerRegistrar {
    public final Map<Object, ScannerEngine> engineCache = new HashMap<Object, ScannerEngine>() {
        @Override
        public synchronized ScannerEngine get(Object options) {
            return computeIfAbsent(options, o -> new ScannerEngine((ScanOptions) o));
        }
    };
    public final Selector executorSelector = new Selector();

    public static final class Selector {
        private final Executor executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "barcode-scanner");
            thread.setDaemon(true);
            return thread;
        });
        public final Supplier<Executor> provider = () -> executor;
    }
}
