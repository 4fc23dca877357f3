/*
 * Shows reviews in a ViewPager of filter tabs, for either forex brokers or binary options, with an
 * optional second pane that shows the chosen review's details. ReviewPagerAdapter builds each tab
 * page: it fills the content list from the cache or from a load task, attaches a
 * PagedScrollListener for later pages, and wires a search panel whose results go to a separate
 * list. The load tasks fetch JSON on a thread pool and parse it with the shared ObjectMapper.
 * Content pages are cached by query string, and the tasks then append to or create the list
 * adapter and set the end flags. In two-pane layouts, openReview fills a DetailFragment and
 * setPaneExpanded slides the list pane out of view and back.
 */
package app.review.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvetec.R;
import com.obvetec.activity.ReviewDetailActivity;
import com.obvetec.model.CacheItem;
import com.obvetec.model.template.BinaryOptionReview;
import com.obvetec.model.template.BrokerReview;
import com.obvetec.model.template.Review;
import com.obvetec.services.ApplicationLoader;
import com.obvetec.tabView.SlidingTabLayout;

import app.adapter.BrokerAdapter;
import app.adapter.BrokerReviewAdapter;
import app.network.ApiClient;
import app.network.ApiRequest;
import app.network.NetworkChecker;
import app.util.CacheStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;

public class ReviewListFragment2 extends Fragment {
    public ViewPager viewPager;
    /**
     * Cache and JSON mapper shared by the pager pages, the load tasks and PagedScrollListener. The
     * cache is created in onViewCreated and the mapper in onCreateView.
     */
    public CacheStore cache;
    public ObjectMapper mapper;
    /**
     * Current search task for each mode. Starting a new search cancels the previous one while it
     * still runs, and the search list's scroll listener waits for it to finish.
     */
    public BrokerLoadTask brokerTask;
    public BinaryOptionLoadTask binaryTask;

    /**
     * Per-tab content tasks, indexed by pager position. Only the array for the current mode is
     * allocated, in the ReviewPagerAdapter constructor, with one slot per tab title.
     */
    public BrokerLoadTask[] brokerTasks;
    public BinaryOptionLoadTask[] binaryTasks;
    public NetworkChecker connectivity;
    /**
     * Receiver waiting to replay an offline search. Starting another offline search unregisters
     * the previous receiver before a new one is registered.
     */
    public NetworkRetryReceiver myReceiver;
    /**
     * Items per request, read in onViewCreated with 10 as the default. A response shorter than
     * this marks the end of a list.
     */
    public int pageSize;
    public String countryCode;
    public String[] tabTittles;
    /**
     * Pager position last passed to setPrimaryItem. It is -1 until then, so the first call counts
     * as a tab change.
     */
    public int selectedPage;
    public View titleView1, titleView2, titleView3, titleView4, titleView5;
    public View detailPane, masterPane, tabsLayout;
    /**
     * True while the list pane is slid out of view and the detail pane fills its width;
     * setPaneExpanded returns early when asked for the state already recorded here.
     */
    public boolean masterExpanded;
    /**
     * binaryListEnd is the end flag of the search lists in both modes, and brokerListEnd the one
     * of the content lists. binaryListEnd stops the search scroll listener from requesting further
     * pages; each content list stops at its own adapter's end (PagedScrollListener).
     */
    public boolean brokerListEnd, binaryListEnd, brokerMode;
    public ImageView collapseButton;
    /**
     * Content list of the primary pager page, set in setPrimaryItem. Load tasks compare their list
     * against it to decide whether to open that list's first review.
     */
    public ListView currentList;
    public View shareButton;
    public ViewPropertyAnimator masterAnimator, detailAnimator;
    public DetailFragment detailFragment;
    /**
     * Read from a boolean resource. It reverses the tab titles, the filter and layout-mode
     * mapping, and the slide direction in setPaneExpanded.
     */
    public boolean isRightToLeft;

    /**
     * brokerMode starts as true here, so the forex tab titles, filters and adapters are used when
     * the views are built.
     */
    public ReviewListFragment2() {
        brokerListEnd = binaryListEnd = false;
        masterExpanded = false;
        brokerMode = true;
        selectedPage = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lay_pager_fragment, container ,false);
        mapper = new ObjectMapper();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // The language code also serves as the country segment of the review URLs, except that
        // "ka" is sent as "ge".
        countryCode= ApplicationLoader.language.equals("ka") ? "ge" : ApplicationLoader.language;
        titleView1 = rootView.findViewById(R.id.layBBTitle1);
        titleView2 = rootView.findViewById(R.id.layBBTitle2);
        titleView3 = rootView.findViewById(R.id.layBBTitle3);
        titleView4 = rootView.findViewById(R.id.layBBTitle4);
        titleView5 = rootView.findViewById(R.id.layBBTitle5);
        shareButton = rootView.findViewById(R.id.imgShare);
        // Shows the header of the first tab before the pager reports any selection. Later changes
        // come from the page listener in onViewCreated.
        if(brokerMode)
            titleView1.setVisibility(View.VISIBLE);
        else
            titleView3.setVisibility(View.VISIBLE);
        View controlLayout = rootView.findViewById(R.id.layControl);
        connectivity = new NetworkChecker(getActivity());
        View frame = rootView.findViewById(R.id.frameWebview);
        tabsLayout = rootView.findViewById(R.id.laySlidingTabs);
        detailPane = rootView.findViewById(R.id.layDetail);
        masterPane = rootView.findViewById(R.id.layMaster);
        tabsLayout.setPadding(0,0,0,0);
        // Read here, before onViewCreated builds the pager adapter and page listener, because both
        // of them branch on it.
        isRightToLeft = getResources().getBoolean(R.bool.is_right_to_left);

        // Without a detail pane (single-pane layout) there is nothing to collapse
        if(detailPane == null )
            return rootView;

        // The animators are kept so setPaneExpanded can queue slides on the same views. In
        // single-pane layouts they and collapseButton stay null, and onConfigurationChanged checks
        // detailPane before calling setPaneExpanded.
        masterAnimator = masterPane.animate();
        detailAnimator = detailPane.animate();
        collapseButton = (ImageView) rootView.findViewById(R.id.imgCollapse);
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the list pane between hidden and shown, with animation.
                setPaneExpanded(!masterExpanded, false);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels, without interrupting, each task of the current mode. A cancelled AsyncTask does
        // not run onPostExecute, so no list is updated after the fragment is gone.
        super.onDestroy();
        if(brokerMode){
            for (AsyncTask<ApiRequest, Object, String> task : brokerTasks)
                if (task != null)
                    task.cancel(false);
            if (brokerTask != null)
                brokerTask.cancel(false);
        }
        else {
            for (AsyncTask<ApiRequest, Object, String> task : binaryTasks)
                if (task != null)
                    task.cancel(false);
            if (binaryTask != null)
                binaryTask.cancel(false);
        }
        // Hides the soft keyboard that the search field may have opened.
        setKeyboardVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is no longer registered throws an exception, which is only
        // logged. The field is cleared in either case, so no later code tries to unregister the
        // same receiver again.
        if (myReceiver != null) {
            try {
                getActivity().unregisterReceiver(myReceiver);
            } catch (Exception e) {
                Log.e("mhm", "exception: " +e.toString());
            }
            myReceiver = null;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cache and the page size are set before the pager adapter is attached, because
        // instantiateItem reads both while building each page.
        cache = new CacheStore(getActivity());
        // The page size is read from the app's shared preferences each time the view is created,
        // falling back to 10.
        pageSize = getActivity().getSharedPreferences("PFPref", Context.MODE_PRIVATE).getInt("pageSize", 10);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        ReviewPagerAdapter adapter = new ReviewPagerAdapter();
        viewPager.setAdapter(adapter);
        // Right-to-left layouts open on the last position, which shows the first tab title. This
        // runs before the listener below is added, so onPageSelected does not fire for it. The
        // header chosen in onCreateView fits that position: titleView1 for brokers and titleView3
        // for binary options.
        if(isRightToLeft)
            viewPager.setCurrentItem(viewPager.getAdapter().getCount()-1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            // Shows the header row that belongs to the selected tab
            @Override
            public void onPageSelected(int position) {
                titleView1.setVisibility(View.GONE);
                titleView2.setVisibility(View.GONE);
                titleView3.setVisibility(View.GONE);
                titleView4.setVisibility(View.GONE);
                titleView5.setVisibility(View.GONE);
                // The header follows the tab's layout mode from instantiateItem. Mode 1 shows
                // titleView1 or titleView3, mode 2 shows titleView2 or titleView4, and mode 3
                // shows titleView5. For example, left-to-right binary position 1 has mode 2 and
                // shows titleView4.
                if(isRightToLeft) {
                    if(brokerMode) {
                        switch (position) {
                            case 0:
                            case 3:
                                titleView1.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                titleView2.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                titleView1.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    else {
                        switch (position) {
                            case 0:
                                titleView5.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                            case 3:
                                titleView3.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                titleView4.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                else
                if(brokerMode) {
                    switch (position) {
                        case 0:
                        case 1:
                            titleView1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            titleView2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            titleView1.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            titleView3.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            titleView4.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            titleView3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            titleView5.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDividerColors(Color.TRANSPARENT);
        slidingTabLayout.setIndColor(0xffa0a0a0);
        slidingTabLayout.setBackColor(0xffefeff4);
        slidingTabLayout.tabViewLayoutId = R.layout.sliding_tab_view;
        slidingTabLayout.tabViewTextViewId = R.id.txtTitle;
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An expanded pane is first collapsed instantly, because its pixel widths and offsets
        // belong to the old orientation. The weights are then reset to 1:2 in landscape and 2:3 in
        // portrait, the same values setPaneExpanded restores.
        if (detailPane != null) {
            if (masterExpanded)
                setPaneExpanded(false, true);
            // The width of 0 with a weight lets the LinearLayout share the row between the two
            // panes by their weights.
            masterPane.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1.0f : 2.0f));
            detailPane.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE ? 3.0f : 2.0f));
        } else
            tabsLayout.setY(0.0f);
    }

    /**
     * Shows or hides the soft keyboard for the view that currently has focus.
     */
    public void setKeyboardVisible(boolean visible) {
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, nothing happens.
        if (view != null) {
            if (visible)
                inputManager.showSoftInput(view, 0);
            else
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds one page per tab title. Each page has its own content list, search list, loading view
     * and try-again view, and all pages share the fragment's task fields and end flags.
     */
    public class ReviewPagerAdapter extends PagerAdapter {
        /**
         * Search bar of the primary page, updated in setPrimaryItem.
         */
        public View searchPanel;

        public ReviewPagerAdapter() {
            int adsHeight = Math.round(ReviewListFragment2.this.getResources().getDimension(R.dimen.listAdsHeight));
            if(brokerMode) {
                // The titles must be assigned before getCount() is called on the next line, since
                // getCount() returns their length; this gives the task array one slot per tab.
                tabTittles = ReviewListFragment2.this.getResources().getStringArray(R.array.broker_tab_item);
                brokerTasks = new BrokerLoadTask[getCount()];
            }
            else {
                tabTittles = ReviewListFragment2.this.getResources().getStringArray(R.array.binary_option_tab_item);
                binaryTasks = new BinaryOptionLoadTask[getCount()];
            }
        }

        // Tabs are listed in reverse order for right-to-left layouts
        @Override
        public CharSequence getPageTitle(int position) {
            // With four titles, position 0 shows the last title and position 3 shows the first.
            if(isRightToLeft)
                return tabTittles[getCount() - position - 1];
            else
                return tabTittles[position];
        }

        @Override
        public int getCount() {
            return tabTittles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its inflated root view, because instantiateItem returns root.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int mode;
            // Inflated without attaching so that the page can be added explicitly.
            View root = ReviewListFragment2.this.getActivity().getLayoutInflater().inflate(R.layout.pager_item, container, false);
            // The page is added here and removed in destroyItem, which also cancels the tab's task.
            container.addView(root);
            final LinearLayout loadingLayout = (LinearLayout) root.findViewById(R.id.layLoading);
            final LinearLayout tryAgainLayout = (LinearLayout) root.findViewById(R.id.layTryAgain);
            final ListView contentList = (ListView) root.findViewById(R.id.lstContent);
            final ListView searchList = (ListView) root.findViewById(R.id.lstSearch);
            final ImageView editFilterButton = (ImageView) root.findViewById(R.id.imgEditFilter);
            final LinearLayout searchLayout = (LinearLayout) root.findViewById(R.id.laySearch);
            final EditText searchInput = (EditText) root.findViewById(R.id.etxtSearch);
            final ImageView closeSearchButton = (ImageView) root.findViewById(R.id.imgCloseSearch);
            contentList.setPadding(0, Math.round(ReviewListFragment2.this.getResources().getDimension(R.dimen.broker_binary_padding_top)), 0, 0);
            searchList.setPadding(0, Math.round(ReviewListFragment2.this.getResources().getDimension(R.dimen.broker_binary_padding_top)), 0, 0);
            loadingLayout.setPadding(0, Math.round(ReviewListFragment2.this.getResources().getDimension(R.dimen.broker_binary_padding_top)), 0, 0);
            // Row layout mode used by the list adapters, chosen per tab
            if(isRightToLeft) {
                // The mapping is mirrored. Left-to-right binary positions 0, 1, 2 and 3 get modes
                // 1, 2, 1 and 3, and right-to-left positions 3, 2, 1 and 0 get the same modes.
                // Broker tabs get mode 2 only at left-to-right position 2 or right-to-left
                // position 1.
                if (!brokerMode)
                    mode = position == 3 || position == 1 ? 1 : position == 2 ?  2 : 3;
                else
                    mode = (position == 1) ?  2 : 1;
            } else
            if (!brokerMode)
                mode = position == 0 || position == 2 ? 1 : position == 1 ? 2 : 3;
            else
                mode = position == 2 ? 2 : 1;
            editFilterButton.setImageResource(R.drawable.search);
            final int layoutMode = mode;
            editFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Swaps the content list for the search list and search bar, then opens the
                    // keyboard on the search field. The content list keeps its adapter and scroll
                    // position.
                    view.setVisibility(View.GONE);
                    contentList.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    setKeyboardVisible(true);
                }
            });
            root.findViewById(R.id.imgStartSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new search starts from page 1 in a fresh adapter. The search end flag is
                    // reset and the old results are dropped, so the task below creates a new
                    // adapter instead of appending.
                    binaryListEnd = false;
                    searchList.setAdapter(null);
                    // A search still running is cancelled with interrupt, so its results cannot
                    // land in the cleared list.
                    if(brokerMode && brokerTask != null && brokerTask.getStatus() != AsyncTask.Status.FINISHED)
                        brokerTask.cancel(true);
                    if(!brokerMode && binaryTask != null && binaryTask.getStatus() != AsyncTask.Status.FINISHED)
                        binaryTask.cancel(true);
                    final ApiRequest request = new ApiRequest();
                    request.method = "GET";
                    // One search endpoint serves both modes. brokerType tells the server which
                    // kind of review to search, and the keyword is sent as typed, even when it is
                    // empty.
                    request.url = String.format("%sreview/%s/search", ApplicationLoader.signalApiUrl, countryCode);
                    String page_num = "1";
                    request.params.put("page", page_num);
                    String page_size = String.valueOf(pageSize);
                    request.params.put("size", page_size);
                    String broker_type = brokerMode ? "forex" : "binary";
                    request.params.put("brokerType", broker_type);
                    String keyword = searchInput.getText().toString();
                    request.params.put("keyWord", keyword);
                    if (!connectivity.isConnected()) {
                        Toast.makeText(ReviewListFragment2.this.getActivity(), ReviewListFragment2.this.getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
                        // Any receiver already waiting is unregistered first, so only the newest
                        // offline search is replayed.
                        if (myReceiver != null) {
                            try {
                                ReviewListFragment2.this.getActivity().unregisterReceiver(myReceiver);
                            } catch (Exception e) {
                                Log.e("mhm", "exception: " + e.toString());
                            }
                        }
                        // Retry the search once the network comes back
                        IntentFilter intentFilter = new IntentFilter("com.pforex.networkAvailable");
                        myReceiver = new NetworkRetryReceiver(searchList, loadingLayout, tryAgainLayout, layoutMode, request);
                        ReviewListFragment2.this.getActivity().registerReceiver(myReceiver, intentFilter);
                    } else {
                        // The adapter was cleared above, so the loading view is shown here until
                        // the task finishes.
                        if (searchList.getAdapter() == null)
                            loadingLayout.setVisibility(View.VISIBLE);
                        if (brokerMode) {
                            // Search tasks pass true, so their results are not cached, and a short
                            // page sets binaryListEnd rather than brokerListEnd.
                            brokerTask = new BrokerLoadTask(searchList, layoutMode, loadingLayout, tryAgainLayout, true);
                            brokerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                        } else {
                            binaryTask = new BinaryOptionLoadTask(searchList, layoutMode, loadingLayout, tryAgainLayout, true);
                            binaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                        }
                    }
                }
            });
            TextWatcher listener = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void afterTextChanged(Editable editable) { }
            };
            // The scroll listener reads this field, so later pages use whatever text the field
            // holds at scroll time.
            final EditText tempInput = searchInput;
            searchInput.addTextChangedListener(listener);
            searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) { }
                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    // binaryListEnd is reset only when a new search starts. After a short page
                    // arrives, no further search pages are requested.
                    if (binaryListEnd)
                        return;
                    if (searchList.getAdapter() != null && searchList.getCount() > 0 ) {
                        if (searchList.getLastVisiblePosition() == searchList.getAdapter().getCount() - 1
                                && searchList.getChildAt(absListView.getChildCount() - 1).getBottom() <= searchList.getHeight()) {
                            // Load the next page only after the previous search request has finished
                            if ((!brokerMode || brokerTask == null || brokerTask.getStatus() != AsyncTask.Status.FINISHED)
                                    && (brokerMode || binaryTask == null || binaryTask.getStatus() != AsyncTask.Status.FINISHED)){
                                // In the current mode, this also returns while no search task
                                // exists yet.
                                return;

                            }
                            ApiRequest request = new ApiRequest();
                            request.method = "GET";
                            request.url = String.format("%sreview/%s/search", ApplicationLoader.signalApiUrl, countryCode);
                            if (brokerMode) {
                                // Page numbers are worked out as in PagedScrollListener. With
                                // pageSize 10 and 30 results loaded, page 4 is requested.
                                int pageNum = ((BrokerReviewAdapter) searchList.getAdapter()).getReviewCount() / pageSize + 1;
                                request.params.put("page", String.valueOf(pageNum));
                            } else {
                                int pageNum = ((BrokerAdapter) searchList.getAdapter()).getDataSize() / pageSize + 1;
                                request.params.put("page", String.valueOf(pageNum));
                            }
                            request.params.put("size", String.valueOf(pageSize));
                            String broker_type = brokerMode ? "forex" : "binary";
                            request.params.put("brokerType", broker_type);
                            String keyword = tempInput.getText().toString();
                            request.params.put("keyWord", keyword);
                            // Offline scrolling only shows a toast; unlike the first search, no
                            // receiver is registered to retry the request.
                            if (!connectivity.isConnected()) {
                                Toast.makeText(ReviewListFragment2.this.getActivity(), ReviewListFragment2.this.getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (brokerMode) {
                                brokerTask = new BrokerLoadTask(searchList, layoutMode, loadingLayout, tryAgainLayout, true);
                                brokerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                            } else {
                                binaryTask = new BinaryOptionLoadTask(searchList, layoutMode, loadingLayout, tryAgainLayout, true);
                                binaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                            }
                        }
                    }
                }
            });

            closeSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unregisters any receiver still waiting, then returns to the content list.
                    // The search list keeps its results for the next time search is opened.
                    if (myReceiver != null) {
                        try {
                            ReviewListFragment2.this.getActivity().unregisterReceiver(myReceiver);
                        } catch (Exception e) {
                            Log.e("mhm", "exception: " + e.toString());
                        }
                    }
                    searchLayout.setVisibility(View.INVISIBLE);
                    editFilterButton.setVisibility(View.VISIBLE);
                    contentList.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                    setKeyboardVisible(false);
                }
            });

            // Content paging for this tab. The listener reads brokerTasks or binaryTasks at this
            // position so that two requests for the same tab do not overlap.
            contentList.setOnScrollListener(new PagedScrollListener(ReviewListFragment2.this, contentList, position, layoutMode, loadingLayout, tryAgainLayout));
            // First page of the tab. Its query string is the key the load tasks cache under, so a
            // page fetched before is shown from the cache without a network call.
            ApiRequest request = new ApiRequest();
            request.method = "GET";
            request.url = String.format("%sreview/%s%s/all", ApplicationLoader.signalApiUrl, brokerMode ? "broker/" : "binary/", countryCode);
            request.params.put("page", "1");
            request.params.put("size", String.valueOf(pageSize));
            if(brokerMode) {
                // The filters mirror between layouts. Right-to-left position 0 gets max_leverage,
                // as left-to-right position 3 does, and the unfiltered tab is position 3 or 0
                // respectively.
                if(isRightToLeft) {
                    switch (position) {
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
                    switch (position) {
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
                // A hit skips the network and the loading view entirely; only a missing entry
                // leads to the offline or task branches below.
                String cachedResult = cache.load(request.buildQueryString());
                if (cachedResult != null) {
                    List<BrokerReview> data = null;
                    try {
                        // A parse failure is only logged; data stays null and the list stays
                        // empty.
                        data = mapper.readValue(cachedResult, new TypeReference<List<BrokerReview>>() { });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (contentList.getAdapter() != null) {
                        if (data != null) {
                            BrokerReviewAdapter adapter = (BrokerReviewAdapter) contentList.getAdapter();
                            adapter.reviews.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    if (data != null) {
                        BrokerReviewAdapter adapter = new BrokerReviewAdapter(ReviewListFragment2.this.getActivity(), data);
                        // Clicks open the review and, in two-pane layouts, keep the tapped row
                        // checked.
                        adapter.clickListener = new BrokerReviewAdapter.BrokerClickListener() {
                            @Override
                            public void onBrokerAction(BrokerReview review, boolean expired, int position) {
                                if(detailPane != null)
                                    contentList.setItemChecked(position, true);
                                openReview(review, expired);
                            }
                        };
                        adapter.mode = layoutMode;
                        contentList.setAdapter(adapter);
                    }
                } else
                if (!connectivity.isConnected()) {
                    // Offline with nothing cached, the try-again view is shown, and tapping its
                    // text starts the same first-page request.
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tryAgainLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            // Stored at this position so that destroyItem can cancel it and the
                            // scroll listener waits for it.
                            brokerTasks[position] = new BrokerLoadTask(contentList, layoutMode, loadingLayout, tryAgainLayout, false);
                            brokerTasks[position].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                        }
                    };
                    tryAgainLayout.findViewById(R.id.txtTryAgain).setOnClickListener(clickListener);
                } else {
                    // Online, the loading view stays visible until the task's onPostExecute hides
                    // it.
                    loadingLayout.setVisibility(View.VISIBLE);
                    brokerTasks[position] = new BrokerLoadTask(contentList, layoutMode, loadingLayout, tryAgainLayout, false);
                    brokerTasks[position].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }
            } else {
                // The binary filters follow the same mirrored order as the broker ones.
                if(isRightToLeft) {
                    switch (position) {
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
                } else {
                    switch (position) {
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
                }
                // Same cache-first flow as the broker branch, parsing into binary-option reviews
                // and a BrokerAdapter.
                String cachedResult = cache.load(request.buildQueryString());
                if (cachedResult != null) {
                    List<BinaryOptionReview> data = null;
                    try {
                        data = mapper.readValue(cachedResult, new TypeReference<List<BinaryOptionReview>>() { });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (contentList.getAdapter() != null) {
                        if (data != null) {
                            BrokerAdapter adapter = (BrokerAdapter) contentList.getAdapter();
                            adapter.items.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    if (data != null) {
                        BrokerAdapter adapter = new BrokerAdapter(ReviewListFragment2.this.getActivity(), data);
                        adapter.itemListener = new BrokerAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(BinaryOptionReview review, boolean expired, int position) {
                                if(detailPane != null )
                                    contentList.setItemChecked(position, true);
                                openReview(review, expired);
                            }
                        };
                        adapter.displayMode = layoutMode;
                        contentList.setAdapter(adapter);
                    }
                } else
                if (!connectivity.isConnected()) {
                    // Offline fallback as in the broker branch, storing the retried task in
                    // binaryTasks.
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tryAgainLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            binaryTasks[position] = new BinaryOptionLoadTask(contentList, layoutMode, loadingLayout, tryAgainLayout, false);
                            binaryTasks[position].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                        }
                    };
                    tryAgainLayout.findViewById(R.id.txtTryAgain).setOnClickListener(clickListener);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    binaryTasks[position] = new BinaryOptionLoadTask(contentList, layoutMode, loadingLayout, tryAgainLayout, false);
                    binaryTasks[position].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }
            }
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels the tab's content task with interrupt before the page view is removed, so
            // its onPostExecute does not run for a removed list. Search tasks belong to the
            // fragment and are not cancelled here.
            if(brokerMode){
                if(brokerTasks[position] != null)
                    brokerTasks[position].cancel(true);
            } else if(binaryTasks[position] != null)
                binaryTasks[position].cancel(true);
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            final View root = (View) object;
            // Tracks the visible tab's content list, so a load task finishing for it can open its
            // first review.
            currentList  = (ListView) root.findViewById(R.id.lstContent);
            // In two-pane mode, switching tabs shows the first review of the new tab
            if(detailPane != null && selectedPage != position && currentList.getCount() > 0) {
                // Passing true sends the review to the detail view rather than to its visit link.
                // ViewPager calls this method repeatedly, and the selectedPage check limits this
                // to real tab changes.
                if(brokerMode)
                    openReview((BrokerReview)currentList.getAdapter().getItem(0), true);
                else
                    openReview((BinaryOptionReview)currentList.getAdapter().getItem(0), true);
                currentList.setItemChecked(0, true);
            }
            // Updated even when the list is empty. A tab whose list fills later gets its first
            // review opened by the load task instead.
            selectedPage = position;
            searchPanel = root.findViewById(R.id.laySearch);
        }
    }

    public void openReview(Review review, boolean expired) {
        // With expired false, the review's visit URL opens in an external viewer when it is
        // non-empty. With true, the details show in ReviewDetailActivity for single-pane layouts
        // or in the detail pane otherwise. Callers that open a review without a tap pass true.
        if(!expired) {
            if(!review.getVisitUrl().isEmpty())
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(review.getVisitUrl())));
        } else {
            Bundle bundle = new Bundle();
            // The review travels serialised under "review", and isBroker tells the detail view
            // which subclass it is.
            bundle.putSerializable("review", review);
            bundle.putBoolean("isBroker", review instanceof BrokerReview);
            if (detailPane == null) {
                Intent reviewActivity = new Intent(getActivity(), ReviewDetailActivity.class);
                reviewActivity.putExtras(bundle);
                getActivity().startActivity(reviewActivity);
            } else {
                // The detail fragment is created once. Later reviews reuse it through bindReview.
                if (detailFragment == null) {
                    detailFragment = new DetailFragment();
                    detailFragment.setArguments(bundle);
                    // Committing after the fragment state has been saved throws
                    // IllegalStateException; the exception is recorded to Crashlytics instead of
                    // ending the app.
                    try {
                        FragmentManager fm = getChildFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.frameWebview, detailFragment);
                        ft.commit();
                    }catch (IllegalStateException e ){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else
                    detailFragment.bindReview(review);
                // The share button is rebound each time a review is shown in the pane, so it
                // shares the post id of the latest one.
                final long postId = review.getPostId();
                shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds plain text from a fixed message, the post id and a
                                // footer, and offers it through the system chooser.
                                String msg = "I would like to share this Broker information and services";
                                msg = msg + "\n\nhttps://reviews.example/?p=" + postId;
                                String footer = "\n\nTo access numerous Broker Reviews, you can use TradeGuide app.\n\nhttps://play.google.com/store/apps/details?id=YOUR_APP_ID";
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, msg + footer);
                                startActivity(Intent.createChooser(shareIntent, "Share Via"));
                            }
                });
            }
        }
    }

    /**
     * When expanded is true, the list pane slides out of view and the detail pane widens by the
     * list's width; false reverses this. When instantly is true the views move at once; otherwise
     * the stored animators slide them.
     */
    public final void setPaneExpanded(boolean expanded, boolean instantly) {
        // A call that matches the recorded state does nothing, so repeated calls do not shift the
        // panes twice.
        if(masterExpanded == expanded)
            return;
        // lw and dw are the weights restored on collapse: 2:3 in portrait and 1:2 otherwise, the
        // same as in onConfigurationChanged. dw is assigned twice, so the end-action Runnable
        // reads its copy detailNum, which is assigned only once.
        int detailNum, lw, dw;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            lw = 2; dw = 3;
        }
        else {
            lw = 1; dw = 2;
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dw = 3;

        // Right-to-left layouts move the panes the opposite way, sliding right by the list width
        // when expanding and left when collapsing.
        if(isRightToLeft) {
            if (expanded) {
                detailPane.setX(detailPane.getX() - masterPane.getWidth());
                detailPane.setLayoutParams(new LinearLayout.LayoutParams(detailPane.getWidth() + masterPane.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                if(instantly) {
                    masterPane.setX(masterPane.getX() + masterPane.getWidth());
                    detailPane.setX(detailPane.getX() + masterPane.getWidth());
                }
                else {
                    masterAnimator.xBy(masterPane.getWidth());
                    detailAnimator.xBy(masterPane.getWidth());
                }
                collapseButton.setImageResource(R.drawable.left);
            } else {
                detailPane.setLayoutParams(new LinearLayout.LayoutParams(detailPane.getWidth() - masterPane.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                masterPane.setLayoutParams(new LinearLayout.LayoutParams(masterPane.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                detailPane.setX(detailPane.getX() + masterPane.getWidth());
                if (instantly) {
                    masterPane.setX(masterPane.getX() - masterPane.getWidth());
                    detailPane.setX(detailPane.getX() - masterPane.getWidth());
                }
                else {
                    masterAnimator.xBy(0 - masterPane.getWidth());
                    detailAnimator.xBy(0 - masterPane.getWidth());
                }
                collapseButton.setImageResource(R.drawable.expand);
            }
        }
        else if (expanded) {
            // Fixed pixel widths replace the weights while the pane is expanded. For example, a
            // 400 px list and a 600 px detail pane become a list moved 400 px left and a 1000 px
            // detail pane at x 0.
            masterPane.setLayoutParams(new LinearLayout.LayoutParams(masterPane.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            detailPane.setLayoutParams(new LinearLayout.LayoutParams(masterPane.getWidth() + detailPane.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            if (instantly) {
                masterPane.setX(masterPane.getX() - masterPane.getWidth());
                detailPane.setX(0);
            }
            else {
                masterAnimator.xBy(0 - masterPane.getWidth());
                detailAnimator.x(0);
            }
            collapseButton.setImageResource(R.drawable.left);

        } else {
            // Collapsing first shrinks the detail pane by the list width, then slides both panes
            // right by that width.
            detailPane.setLayoutParams(new LinearLayout.LayoutParams(detailPane.getWidth() - masterPane.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            if (instantly) {
                masterPane.setX(masterPane.getX() + masterPane.getWidth());
                detailPane.setX(detailPane.getX() + masterPane.getWidth());
                masterPane.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, lw));
                detailPane.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, dw));
            }
            else {
                // Restore the weighted layout once the slide animation ends
                detailNum = dw;
                masterAnimator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        masterPane.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, lw));
                    }
                });
                detailAnimator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        detailPane.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, detailNum));
                    }
                });
                masterAnimator.xBy(masterPane.getWidth());
                detailAnimator.xBy(masterPane.getWidth());
            }
            collapseButton.setImageResource(R.drawable.expand);
        }
        // Recorded only after a real change, which is what the early return at the top compares
        // against.
        masterExpanded = expanded;
    }

    /**
     * Fetches one page of broker reviews in the background and shows it in the given list. Content
     * pages (searchMode false) are cached and set brokerListEnd when short; search pages set
     * binaryListEnd.
     */
    public class BrokerLoadTask extends AsyncTask<ApiRequest, Object, String> {
        public ListView listView;
        public View progressView, emptyView;
        public int layoutMode;
        public boolean searchMode;
        public List<BrokerReview> reviews;

        public final ReviewListFragment2 fragment = ReviewListFragment2.this;

        public BrokerLoadTask(ListView listView, int mode, View progress, View error, boolean isSearch) {
            this.listView = listView;
            this.progressView = progress;
            this.layoutMode = mode;
            searchMode = isSearch;
            emptyView = error;
        }

        @Override
        public String doInBackground(ApiRequest... params) {
            // Returns null when no response came, and "0" otherwise, even when parsing failed and
            // reviews stayed null; onPostExecute tells these cases apart.
            ApiClient client = new ApiClient(getActivity(), 10);
            String result = client.sendRequest(params[0]);
            if (result == null)
                return null;
            else {
                try {
                    reviews = mapper.readValue(result, new TypeReference<List<BrokerReview>>() { });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only non-empty content pages are cached, under the request's query string, which
                // is the key that instantiateItem and PagedScrollListener look up.
                if (reviews != null && reviews.size() > 0 && !searchMode)
                    cache.save(new CacheItem(params[0].buildQueryString(), result, "review", "1"));
            }
            return "0";
        }

        @Override
        public void onPostExecute(String result) {
            // Skips the UI when the task was cancelled or when getActivity() yields null.
            if (isCancelled() || getActivity() == null)
                return;
            // The loading view is hidden whatever the outcome.
            progressView.setVisibility(View.GONE);
            // With no response, an empty content list gets the try-again view, while a list that
            // has items, or any search, gets a toast.
            if (result == null){
                if(listView.getCount()==0&&!searchMode)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
            } else if (!result.equals("0"))
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            else if (reviews == null) {
                // A response that did not parse as a review list ends the list as it stands.
                if (listView.getAdapter() != null)
                    ((BrokerReviewAdapter) listView.getAdapter()).showEndOfList();
            }
            else {
                // Later pages are appended to the existing adapter; the first page creates an
                // adapter with the click handling.
                if (listView.getAdapter() != null)
                    ((BrokerReviewAdapter) listView.getAdapter()).addReviews(reviews);
                else {
                    BrokerReviewAdapter adapter = new BrokerReviewAdapter(getActivity(), reviews);
                    adapter.clickListener = new BrokerReviewAdapter.BrokerClickListener() {
                        @Override
                        public void onBrokerAction(BrokerReview review, boolean expired, int position) {
                            openReview(review, expired);
                            if (detailPane != null)
                                listView.setItemChecked(position, true);
                        }
                    };
                    adapter.mode = layoutMode;
                    listView.setAdapter(adapter);
                    // In two-pane mode the first load of the primary page (currentList) opens
                    // that list's first review; a page loaded off screen opens nothing.
                    if (detailPane != null && listView == currentList &&currentList.getAdapter() != null && currentList.getAdapter().getCount() > 0) {
                        BrokerReview item = (BrokerReview) currentList.getAdapter().getItem(0);
                        currentList.setItemChecked(0, true);
                        openReview(item, true);
                    }
                }
                // A short page ends paging for this list. With pageSize 10, 6 reviews show the end
                // row and set the flag for the list's kind; a page of zero reviews counts as short
                // too.
                if (reviews.size() < pageSize) {
                    ((BrokerReviewAdapter)listView.getAdapter()).showEndOfList();
                    if(searchMode)
                        binaryListEnd = true;
                    else
                        brokerListEnd = true;
                }
            }
        }
    }

    /**
     * Same flow as BrokerLoadTask, for binary-option reviews shown through BrokerAdapter and
     * cached with their own CacheItem values.
     */
    public class BinaryOptionLoadTask extends AsyncTask<ApiRequest, Object, String> {
        public ListView listView;
        public View progressView, emptyView;
        public int layoutMode;
        public boolean searchMode;
        public List<BinaryOptionReview> reviews;

        public final ReviewListFragment2 fragment = ReviewListFragment2.this;

        public BinaryOptionLoadTask(ListView listView, int mode, View progress, View emptyLayout, boolean isSearch) {
            this.listView = listView;
            this.progressView = progress;
            this.layoutMode = mode;
            searchMode = isSearch;
            this.emptyView = emptyLayout;
        }

        @Override
        public String doInBackground(ApiRequest... params) {
            // Returns null with no response and "0" otherwise, as in BrokerLoadTask.
            ApiClient client = new ApiClient(getActivity(), 10);
            String result = client.sendRequest(params[0]);
            if (result == null)
                return null;
            else {
                try {
                    reviews = mapper.readValue(result, new TypeReference<List<BinaryOptionReview>>() { });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only non-empty content pages are cached, keyed by the query string, as in
                // BrokerLoadTask.
                if (reviews != null && reviews.size() > 0 && !searchMode)
                    cache.save(new CacheItem(params[0].buildQueryString(), result, "review", "2"));
            }
            return "0";
        }

        @Override
        public void onPostExecute(String result) {
            // Skips the UI when the task was cancelled or when getActivity() yields null.
            if (isCancelled() || getActivity() == null)
                return;
            // The loading view is hidden first, then the outcome decides between the try-again
            // view, a toast, the end row or new rows.
            progressView.setVisibility(View.GONE);
            if (result == null) {
                if(listView.getCount()==0&&!searchMode)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
            } else if (!result.equals("0"))
                Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
            else if (reviews == null) {
                if (listView.getAdapter() != null)
                    ((BrokerAdapter) listView.getAdapter()).showEndOfList();
            }
            else {
                if (listView.getAdapter() != null)
                    ((BrokerAdapter) listView.getAdapter()).addItems(reviews);
                else {
                    BrokerAdapter adapter = new BrokerAdapter(getActivity(), reviews);
                    adapter.itemListener = new BrokerAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(BinaryOptionReview review, boolean expired, int position) {
                            openReview(review, expired);
                            if (detailPane != null)
                                listView.setItemChecked(position, true);
                        }
                    };
                    adapter.displayMode = layoutMode;
                    listView.setAdapter(adapter);
                    if (detailPane != null && listView == currentList && currentList.getAdapter() != null && currentList.getAdapter().getCount() > 0) {
                        BinaryOptionReview item = (BinaryOptionReview) currentList.getAdapter().getItem(0);
                        currentList.setItemChecked(0, true);
                        openReview(item, true);
                    }
                }
                // A short page shows the end row and sets binaryListEnd for searches or
                // brokerListEnd for content lists.
                if (reviews.size() < pageSize) {
                    ((BrokerAdapter) listView.getAdapter()).showEndOfList();
                    if (searchMode)
                        binaryListEnd = true;
                    else
                        brokerListEnd = true;
                }
            }
        }
    }

    /**
     * Holds one offline search request together with the list and views it should fill. It is
     * registered for the network-available broadcast when a search starts without a connection.
     */
    public class NetworkRetryReceiver extends BroadcastReceiver {
        public ListView listView;
        public View progressView, emptyView;
        public int layoutMode;
        public ApiRequest request;
        public NetworkRetryReceiver(ListView listView, View loading, View tryAgain, int mode, ApiRequest req) {
            this.listView = listView;
            progressView = loading;
            emptyView = tryAgain;
            layoutMode = mode;
            request = req;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs once: the receiver removes itself before retrying the search.
            try {
                getActivity().unregisterReceiver(this);
            } catch (Exception e) {
                Log.e("mhm", "exception: " + e.toString());
            }
            // The field is cleared only if it still refers to this receiver, so a newer waiting
            // receiver is not lost.
            if (myReceiver == this)
                myReceiver = null;
            // The loading view is shown only for an empty list. The stored page-1 request then
            // runs as a search task, with true passed so it is not cached.
            if (listView.getAdapter() == null)
                progressView.setVisibility(View.VISIBLE);
            if (brokerMode) {
                brokerTask = new BrokerLoadTask(listView, layoutMode, progressView, emptyView, true);
                brokerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            } else {
                binaryTask = new BinaryOptionLoadTask(listView, layoutMode, progressView, emptyView, true);
                binaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        }
    }
}
