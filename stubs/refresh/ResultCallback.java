/* Stand-in for AndroidX SwipeRefreshLayout's OnRefreshListener. */
package refresh;

public interface ResultCallback {
    void onRefresh();
}
