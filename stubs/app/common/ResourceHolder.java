/* Stand-in for CameraX's releasable surface texture holder. */
package app.common;

public final class ResourceHolder {
    public boolean released;

    public void release() {
        released = true;
    }
}
