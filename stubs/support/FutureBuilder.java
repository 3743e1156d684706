/* Stand-in for CameraX's CallbackToFutureAdapter: a future that the resolver completes. */
package support;

import futures.SurfaceListener;

import resolver.InitResolver;

public final class FutureBuilder {
    private FutureBuilder() {
    }

    public static SurfaceListener build(InitResolver resolver) {
        SurfaceListener future = new SurfaceListener();
        resolver.resolve(future);
        return future;
    }
}
