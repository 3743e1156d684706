/* Stand-in for CameraX's ListenableFuture: a CompletableFuture that also takes listeners. */
package futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class ListenableFuture extends CompletableFuture<Object> {
    public void addListener(Runnable listener, Executor executor) {
        whenComplete((value, error) -> executor.execute(listener));
    }
}
