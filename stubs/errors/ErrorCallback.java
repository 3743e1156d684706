/* Stand-in for CameraX's completer that a failure is handed to. */
package errors;

import tasks.ErrorMessage;

public interface ErrorCallback {
    void fail(ErrorMessage error);
}
