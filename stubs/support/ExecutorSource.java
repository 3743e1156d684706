/* Stand-in for CameraX's CameraXExecutors. */
package support;

import platform.InlineExecutor;

public final class ExecutorSource {
    private ExecutorSource() {
    }

    /**
     * A new executor per call, unlike CameraX's single shared one.
     */
    public static InlineExecutor direct() {
        return new InlineExecutor();
    }
}
