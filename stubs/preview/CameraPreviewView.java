/* Stand-in for CameraX's PreviewView: a plain view. */
package preview;

import android.content.Context;
import android.widget.FrameLayout;

public final class CameraPreviewView extends FrameLayout {
    /**
     * Starts null, where PreviewView defaults to FILL_CENTER.
     */
    public PreviewScaleType scaleType;

    public CameraPreviewView(Context context) {
        super(context);
    }

    public void setScaleType(PreviewScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
