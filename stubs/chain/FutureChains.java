/* Stand-in for CameraX's Futures.transform: applies the function to the source's value. */
package chain;

import futures.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.function.Function;

public final class FutureChains {
    private FutureChains() {
    }

    public static ChainedFuture transform(ListenableFuture source, Function<Object, Object> function, Executor executor) {
        ChainedFuture result = new ChainedFuture();
        source.addListener(() -> {
            try {
                result.complete(function.apply(source.get()));
            } catch (Exception e) {
                // A failed source fails the result with an extra ExecutionException wrapper,
                // unlike CameraX's transform.
                result.completeExceptionally(e);
            }
        }, executor);
        return result;
    }
}
