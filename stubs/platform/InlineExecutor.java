/* Stand-in for CameraX's direct executor: runs each task at once. */
package platform;

import java.util.concurrent.Executor;

public final class InlineExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
