/*
 * Lets a permission request report its answer back to whoever wanted location, such as
 * ReplyHandler.
 */
package location;

/** Told once whether location permission is held. */
public interface LocationResultCallback {
    void onLocationResult(boolean granted);
}
