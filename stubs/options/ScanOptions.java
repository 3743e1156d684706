/* Stand-in for ML Kit's BarcodeScannerOptions: all formats. */
package options;

public final class ScanOptions {
}
