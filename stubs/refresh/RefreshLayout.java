/* Stand-in for AndroidX SwipeRefreshLayout: a downward drag from the top of its content, while
   enabled, starts a refresh and calls the listener. It draws no spinner of its own. */
package refresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY = Float.NaN;

    public RefreshLayout(Context context) {
        super(context);
    }

    public void setColorSchemeColors(int... colors) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = content != null && content.canScrollVertically(-1) ? Float.NaN : event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled() && !refreshing
                && event.getY() - startY > 64 * getResources().getDisplayMetrics().density) {
            // The refresh starts while the finger is still moving, once it is more than 64 dp
            // below the touch-down point; SwipeRefreshLayout waits for the release.
            startY = Float.NaN;
            refreshing = true;
            if (listener != null) {
                listener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
