/* Stand-in for ML Kit's logger factory. */
package support;

public final class LibraryLoggers {
    private LibraryLoggers() {
    }

    public static LibraryLogger forLibrary(String library) {
        return new LibraryLogger(library);
    }
}
