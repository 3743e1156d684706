/* Stand-in for AndroidX SwipeRefreshLayout's OnRefreshListener. */
package refresh;

public interface OnRefreshListener {
    void onRefresh();
}
