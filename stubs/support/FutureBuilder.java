/* Stand-in for CameraX's CallbackToFutureAdapter: a future that the resolver completes. */
package support;

import futures.ListenableFuture;

import resolver.InitResolver;

public final class FutureBuilder {
    private FutureBuilder() {
    }

    public static ListenableFuture build(InitResolver resolver) {
        ListenableFuture future = new ListenableFuture();
        resolver.resolve(future);
        return future;
    }
}
