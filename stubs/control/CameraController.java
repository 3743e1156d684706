/* Stand-in for CameraX's camera control: active flag, deferred task and waiting callback. */
package control;

import android.os.Handler;

import errors.ErrorCallback;

public final class CameraController {
    public boolean active;
    public boolean pending;
    public long delayMillis;
    public Runnable deferred;
    public ErrorCallback errorCallback;
    public Host host;

    public interface Host {
        Handler handler();
    }
}
