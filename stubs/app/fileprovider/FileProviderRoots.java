/* Stand-in for AndroidX Core's FileProvider path strategy: root name to folder, for one authority. */
package app.fileprovider;

import java.util.HashMap;

public final class FileProviderRoots {
    public final String authority;
    public final HashMap roots = new HashMap();

    public FileProviderRoots(String authority) {
        this.authority = authority;
    }
}
