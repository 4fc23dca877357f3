/*
 * Handles a swipe-to-refresh gesture on one pager page by asking the shared pager adapter to
 * refresh that page, then clears the spinner at once instead of waiting for the fetch to finish.
 */
package app.review.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SignalListFragment.SignalPagerAdapter adapter;
    private final int position;
    public final SwipeRefreshLayout layout;

    public PageRefreshListener(SignalListFragment.SignalPagerAdapter adapter,
                               int position, SwipeRefreshLayout layout) {
        this.adapter = adapter;
        this.position = position;
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        adapter.refreshPage(position);
        layout.setRefreshing(false);
    }
}
