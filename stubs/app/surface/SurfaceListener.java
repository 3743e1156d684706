/* Stand-in for CameraX's surface release listener. */
package app.surface;

public final class SurfaceListener {
}
