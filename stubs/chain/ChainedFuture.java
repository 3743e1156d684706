/* Stand-in for CameraX's transformed future. */
package chain;

import futures.SurfaceListener;

public final class ChainedFuture extends SurfaceListener {
}
