/* Stand-in for ML Kit's per-library logger. */
package support;

public final class LibraryLogger {
    public final String library;

    public LibraryLogger(String library) {
        this.library = library;
    }
}
