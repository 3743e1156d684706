/* Stand-in for CameraX's posted tasks: kind 21 runs the controller's deferred task. */
package tasks;

import control.CameraController;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        Runnable deferred = ((CameraController) target).deferred;
        if (deferred != null) {
            deferred.run();
        }
    }
}
