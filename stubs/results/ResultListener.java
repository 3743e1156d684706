/* Stand-in for AndroidX Activity's ActivityResultCallback. */
package results;

public interface ResultListener {
    void onResult(Object result);
}
