/* Stand-in for CameraX's OperationCanceledException. */
package tasks;

public final class ErrorMessage extends Exception {
    public ErrorMessage(String message) {
        super(message);
    }
}
