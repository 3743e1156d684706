/* Stand-in for CameraX's TextureView preview implementation. */
package app.camera.view;

import app.camera.surface.SurfaceSession;
import app.common.ResourceHolder;
import app.surface.SurfaceListener;

public final class TextureViewImpl {
    public ResourceHolder resourceHolder;
    public SurfaceListener surfaceListener;
    public SurfaceSession surfaceSession;
}
