/* Stand-in for ML Kit's module check: the scanner is bundled with the app. */
package barcode;

public final class ModuleInfo {
    private ModuleInfo() {
    }

    public static boolean isBundled() {
        return true;
    }
}
