/* Stand-in for CameraX's provider initialisation: it keeps the application context and
   completes the future with the provider. */
package resolver;

import appcontext.AppContextSource;

import camera.CameraProviderHolder;

import futures.ListenableFuture;

public final class InitResolver {
    public final CameraProviderHolder holder;
    public final AppContextSource source;

    public InitResolver(int kind, CameraProviderHolder holder, AppContextSource source) {
        this.holder = holder;
        this.source = source;
    }

    /**
     * Completes at once on the caller's thread, where CameraX initialises asynchronously.
     */
    public void resolve(ListenableFuture future) {
        holder.appContext = source.context.getApplicationContext();
        future.complete(holder);
    }
}
