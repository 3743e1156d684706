/* Stand-in for ML Kit's barcode engine: decodes QR codes and the usual barcodes with ZXing. */
package barcode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

import options.ScanOptions;

public final class ScannerEngine {
    public final ScanOptions options;
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * The options are kept but never limit the formats, so the reader tries every format ZXing's
     * MultiFormatReader supports.
     */
    public ScannerEngine(ScanOptions options) {
        this.options = options;
        reader.setHints(Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    public synchronized String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
