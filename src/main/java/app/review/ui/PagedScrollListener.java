/*
 * Loads further pages of a tab's content list when the user scrolls to its bottom, fetching broker
 * reviews or binary-option reviews depending on the fragment's brokerMode. Each scroll callback
 * runs three checks before loading: the adapter must not have reached its end, the last row must
 * be fully visible, and the tab's slot in the fragment's task array must be empty or finished. It
 * then builds the same GET request the pager builds for that tab, with the page number taken from
 * how many items are already loaded. A page found in the fragment's cache is parsed and appended
 * at once. Otherwise a load task is started on the thread pool and stored at this tab's index,
 * which is the slot the next callback checks.
 */
package app.review.ui;

import android.os.AsyncTask;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obvetec.R;
import com.obvetec.model.template.BinaryOptionReview;
import com.obvetec.model.template.BrokerReview;
import com.obvetec.services.ApplicationLoader;

import app.adapter.BrokerAdapter;
import app.adapter.BrokerReviewAdapter;
import app.network.ApiRequest;

import java.io.IOException;
import java.util.List;

public class PagedScrollListener implements AbsListView.OnScrollListener {
    public final ListView listView;
    public final LinearLayout progressView;
    public final LinearLayout emptyView;
    /**
     * Row layout mode that ReviewPagerAdapter.instantiateItem chose for this tab; it is copied
     * into any adapter built here and into each load task started here.
     */
    public final int layoutMode;
    public final ReviewListFragment2 fragment;

    /**
     * Pager position of the tab. It indexes the fragment's brokerTasks or binaryTasks and selects
     * the filter parameter sent with each page request.
     */
    public final int tabIndex;

    /**
     * The loading and try-again views are not touched by this listener; they are handed to each
     * load task it starts, and the task hides or shows them when it finishes.
     */
    public PagedScrollListener(ReviewListFragment2 frag, ListView listView, int tab, int mode, LinearLayout loading, LinearLayout tryAgain) {
        fragment = frag;
        this.listView = listView;
        this.tabIndex = tab;
        this.layoutMode = mode;
        this.progressView = loading;
        this.emptyView = tryAgain;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each content list stops paging once its own adapter has shown the end of the list.
        if (listView.getAdapter() != null && (fragment.brokerMode ? ((BrokerReviewAdapter) listView.getAdapter()).endReached : ((BrokerAdapter) listView.getAdapter()).endReached))
            return;
        // With no adapter yet, because the first page is still loading or failed, nothing happens
        // here. Paging starts only after the first load has filled the list.
        if (listView.getAdapter() != null && listView.getCount() > 0) {
            // Both tests together mean the list is scrolled fully to its end: the last adapter row
            // is the last visible position, and the bottom of the last child view lies within the
            // list's height.
            if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
                    && listView.getChildAt(view.getChildCount() - 1).getBottom() <= listView.getHeight()) {

                // Load the next page only when this tab has no request still running
                if ((!fragment.brokerMode || fragment.brokerTasks[tabIndex] == null || fragment.brokerTasks[tabIndex].getStatus() == AsyncTask.Status.FINISHED)
                        && (fragment.brokerMode || fragment.binaryTasks[tabIndex] == null || fragment.binaryTasks[tabIndex].getStatus() == AsyncTask.Status.FINISHED)) {
                    // Same URL and filter parameters as the first-page request in instantiateItem,
                    // so the query string matches the cache keys that the load tasks save under.
                    ApiRequest request = new ApiRequest();
                    request.method = "GET";
                    request.url = String.format("%sreview/%s%s/all", ApplicationLoader.signalApiUrl, fragment.brokerMode ? "broker/" : "binary/", fragment.countryCode);
                    String page_size = String.valueOf(fragment.pageSize);
                    request.params.put("size", page_size);
                    String page_num;
                    if (fragment.brokerMode) {
                        // Pages are numbered from 1. With pageSize 10 and 20 reviews loaded, 20 /
                        // 10 + 1 asks for page 3.
                        page_num = String.valueOf(((BrokerReviewAdapter) listView.getAdapter()).getReviewCount() / fragment.pageSize + 1);
                        request.params.put("page", page_num);
                        // Tab order is mirrored for right-to-left layouts. Position 0 here gets
                        // the filter that position 3 gets in the other branch, and the unfiltered
                        // tab is position 3 instead of position 0.
                        if (fragment.isRightToLeft) {
                            switch (tabIndex) {
                                case 0:
                                    request.params.put("max_leverage", "1");
                                    break;
                                case 1:
                                    request.params.put("regulated", "1");
                                    break;
                                case 2:
                                    request.params.put("scalping", "1");
                                    break;
                            }
                        } else {
                            switch (tabIndex) {
                                case 1:
                                    request.params.put("scalping", "1");
                                    break;
                                case 2:
                                    request.params.put("regulated", "1");
                                    break;
                                case 3:
                                    request.params.put("max_leverage", "1");
                                    break;
                            }
                        }
                        // The cache key is the full query string, including page and size, so each
                        // page of each tab is cached separately.
                        String cachedResult = fragment.cache.load(request.buildQueryString());
                        if (cachedResult != null) {
                            List<BrokerReview> data = null;
                            try {
                                // A parse failure is only logged; data stays null and nothing is
                                // appended.
                                data = fragment.mapper.readValue(cachedResult, new TypeReference<List<BrokerReview>>() { });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (listView.getAdapter() != null) {
                                if (data != null) {
                                    BrokerReviewAdapter adapter = (BrokerReviewAdapter) listView.getAdapter();
                                    adapter.reviews.addAll(data);
                                    // A short page means no more pages follow. With pageSize 10, a
                                    // cached page of 4 reviews shows the end row, and the
                                    // endReached check at the top then stops this listener for the
                                    // list.
                                    if (data.size() < fragment.pageSize)
                                        adapter.showEndOfList();
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (data != null) {
                                BrokerReviewAdapter adapter = new BrokerReviewAdapter(fragment.getActivity(), data);
                                adapter.clickListener = new BrokerReviewAdapter.BrokerClickListener() {
                                    @Override
                                    public void onBrokerAction(BrokerReview review, boolean expired, int position) {
                                        if(fragment.detailPane != null)
                                            listView.setItemChecked(position, true);
                                        fragment.openReview(review, expired);
                                    }
                                };
                                adapter.mode = layoutMode;
                                listView.setAdapter(adapter);
                            }
                        } else {
                            // When offline, a toast is shown and no task is stored, so the next
                            // scroll to the bottom tries again.
                            if (!fragment.connectivity.isConnected()) {
                                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The next callback reads this slot to avoid a second request. The
                            // false flag marks a content load, so the task caches its result and
                            // sets brokerListEnd rather than binaryListEnd on a short page.
                            fragment.brokerTasks[tabIndex] = fragment.new BrokerLoadTask(listView, layoutMode, progressView, emptyView, false);
                            fragment.brokerTasks[tabIndex].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                        }
                    } else {
                        // Same page arithmetic as the broker branch, using the binary adapter's
                        // data size instead of its review count.
                        page_num = String.valueOf(((BrokerAdapter) listView.getAdapter()).getDataSize() / fragment.pageSize + 1);
                        request.params.put("page", page_num);
                        // The binary filters follow the same mirrored order as the broker ones:
                        // right-to-left position 0 matches left-to-right position 3.
                        if (fragment.isRightToLeft) {
                            switch (tabIndex) {
                                case 0:
                                    request.params.put("max_returned", "1");
                                    break;
                                case 1:
                                    request.params.put("min_deposit", "1");
                                    break;
                                case 2:
                                    request.params.put("regulated", "1");
                                    break;
                            }
                        } else
                            switch (tabIndex) {
                            case 1:
                                request.params.put("regulated", "1");
                                break;
                            case 2:
                                request.params.put("min_deposit", "1");
                                break;
                            case 3:
                                request.params.put("max_returned", "1");
                                break;
                        }
                        String cachedResult = fragment.cache.load(request.buildQueryString());
                        if (cachedResult != null) {
                            List<BinaryOptionReview> data = null;
                            try {
                                data = fragment.mapper.readValue(cachedResult, new TypeReference<List<BinaryOptionReview>>() { });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (listView.getAdapter() != null) {
                                if (data != null) {
                                    BrokerAdapter adapter = (BrokerAdapter) listView.getAdapter();
                                    adapter.items.addAll(data);
                                    if (data.size() < fragment.pageSize)
                                        adapter.showEndOfList();
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (data != null) {
                                    BrokerAdapter adapter = new BrokerAdapter(fragment.getActivity(), data);
                                    adapter.itemListener = new BrokerAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(BinaryOptionReview review, boolean expired, int position) {
                                            if (fragment.detailPane != null)
                                                listView.setItemChecked(position, true);
                                            fragment.openReview(review, expired);
                                        }
                                    };
                                    adapter.displayMode = layoutMode;
                                    listView.setAdapter(adapter);
                                }
                            }
                        } else {
                            if (!fragment.connectivity.isConnected()) {
                                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Stored at tabIndex for the same reason as the broker task, so the
                            // running-request check sees it.
                            fragment.binaryTasks[tabIndex] = fragment.new BinaryOptionLoadTask(listView, layoutMode, progressView, emptyView, false);
                            fragment.binaryTasks[tabIndex].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                        }
                    }
                }
            }
        }
    }
}
