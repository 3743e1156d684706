/* Stand-in for CameraX's surface request. */
package app.camera.surface;

public final class SurfaceSession {
}
