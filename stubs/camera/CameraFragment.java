/* Stand-in for CameraX's camera state holder: updateState records the last update asked for. */
package camera;

public final class CameraFragment {
    public boolean resumed;
    public int state;
    public Boolean lastUpdate;

    public void updateState(boolean restart) {
        lastUpdate = restart;
    }
}
