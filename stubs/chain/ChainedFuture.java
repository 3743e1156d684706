/* Stand-in for CameraX's transformed future. */
package chain;

import futures.ListenableFuture;

public final class ChainedFuture extends ListenableFuture {
}
