/*
 * Keeps MainActivity's swipe-to-refresh layout in step with the scrolled view, rechecking on every
 * scroll event.
 */
package app.web;

import android.view.View;

import refresh.RefreshLayout;

import site.rennovex.sms.MainActivity;

import checks.Lateinit;

public final class ScrollRefreshListener implements View.OnScrollChangeListener {

    public final MainActivity activity;

    public ScrollRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // Only scrollY is read: 0 turns refresh on, any other value turns it off, and horizontal
        // offsets are ignored.
        RefreshLayout swipeRefresh = this.activity.swipeRefresh;
        if (swipeRefresh == null) {
            Lateinit.throwUninitialized("swipeRefresh");
            throw null;
        } else {
            // Pull-to-refresh only while the page is scrolled to the top
            swipeRefresh.setEnabled(scrollY == 0);
        }
    }
}
