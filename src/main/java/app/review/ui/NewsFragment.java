/*
 * Shows news of one type in a tabbed ViewPager: an All page plus one page per stored category,
 * each page a list filled ten items at a time from the members API. On first use CategoriesLoader
 * fetches the category tree, writes it to the newscats table and sets a flag, so later views build
 * pages straight from the database in setupPager. NewsPagerAdapter starts a NewsLoader for each
 * page's first batch, and the scroll listener asks for more. Responses are cached by query string
 * for offline use and paging. In two-pane layouts a button slides the master list away and widens
 * the detail pane.
 */
package app.review.ui;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.NewsAdapter;
import app.database.DatabaseHelper;
import app.model2.ContentSection;
import app.network.ApiClient;
import app.network.ApiRequest;
import app.network.NetworkChecker;
import app.util.CacheStore;

import com.obvetec.R;
import com.obvetec.activity.News;
import com.obvetec.model.CacheItem;
import com.obvetec.model.newsCat;
import com.obvetec.model.newsItem;
import com.obvetec.services.ApplicationLoader;
import com.obvetec.tabView.SlidingTabLayout;

import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
    /**
     * Row checked when a list first gets data, so the first item is highlighted in the two-pane
     * layout.
     */
    public static final int defaultIndex = 0;
    /**
     * Per page position, true once no more batches should be requested; a page is set false when
     * built and true after a failed or short load.
     */
    public Map<Integer, Boolean> endReachedPages;
    /**
     * Holds the gotCats flag that tells onCreateView whether categories are already in the
     * database.
     */
    public SharedPreferences prefs;
    /**
     * Only the right-to-left collapse branch reads and flips this; the left-to-right branch
     * decides from the detail pane's x position instead.
     */
    public boolean detailCollapsed = false;
    /**
     * -1 until the first right-to-left collapse, which captures the master width used for later
     * slides until the next configuration change.
     */
    public int masterWidth = -1;
    /**
     * Set from the type argument and sent as the cat parameter; it is also the cache group for
     * news responses. It stays null unless the type is market, broker or binary.
     */
    public String categoryKey;
    public CacheStore newsCache;
    public View progressView;
    public ViewPager viewPager;
    public SlidingTabLayout slidingTabs;
    public List<newsCat> categories;
    public View detailView;
    public View masterView;
    public NetworkChecker networkChecker;
    /**
     * The latest NewsLoader started on any page; the scroll listener waits while it runs, even if
     * it belongs to another page.
     */
    public NewsLoader currentLoader;
    /**
     * Left null by this class; page changes notify it only if some caller sets it.
     */
    public OnCategorySelectedListener categoryListener;

    /**
     * Builds the view: creates cache, network checker and prefs, maps the type to categoryKey, and
     * styles the tabs. It then either builds the pager from stored categories or starts
     * CategoriesLoader, which calls setupPager when it is done.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view5 = inflater.inflate(R.layout.fragment_news, container, false);
        detailView = view5.findViewById(R.id.LayDetail);
        newsCache = new CacheStore(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        prefs = getActivity().getSharedPreferences("PFPref", 0);
        endReachedPages = new HashMap<>();
        String type = getArguments().getString("type");
        switch (type) {
            case "market":
                categoryKey = "marketnews";
                break;
            case "broker":
                categoryKey = "forexbrokernews";
                break;
            case "binary":
                categoryKey = "binaryoptionnews";
                break;
        }
        viewPager = (ViewPager) view5.findViewById(R.id.viewpager);
        progressView = view5.findViewById(R.id.progGetCats);
        slidingTabs = (SlidingTabLayout) view5.findViewById(R.id.sliding_tabs);
        slidingTabs.setDividerColors(0);
        slidingTabs.setIndColor(0xffa0a0a0);
        slidingTabs.setBackColor(0xffefeff4);
        // Each tab is inflated from sliding_tab_view and titled through its txtTitle view.
        slidingTabs.tabViewLayoutId = R.layout.sliding_tab_view;
        slidingTabs.tabViewTextViewId = R.id.txtTitle;
        // Until gotCats is set, the progress view stays up while CategoriesLoader runs on the
        // thread pool.
        if (prefs.getBoolean("gotCats", false)) setupPager();
        else {
            ApiRequest req = new ApiRequest();
            req.method = "GET";
            req.url = getString(R.string.newsCats);
            new CategoriesLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{req});
        }
        // The detail pane exists only in the two-pane layout, and masterView is looked up only
        // then; onConfigurationChanged checks the same condition before touching masterView.
        if (detailView != null) {
            masterView = view5.findViewById(R.id.layMaster);
            // Layout direction chooses the collapse method: left-to-right tests the detail pane's
            // x, and right-to-left tracks detailCollapsed and masterWidth.
            final boolean isLeftToRight = !getResources().getBoolean(R.bool.is_right_to_left);
            // The animators are fetched once and reused by every click.
            final ViewPropertyAnimator masterAnimator = masterView.animate();
            final ViewPropertyAnimator detailAnimator = detailView.animate();
            final ImageView collapseImage = (ImageView) view5.findViewById(R.id.imgCollapse);
            collapseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLeftToRight) {
                        // A detail x above zero means the master pane is still on screen.
                        if (detailView.getX() > 0) {
                            // Master is pinned to its pixel width and detail widened by it, so
                            // detail fills the row after master slides left. Example: with master
                            // 300 and detail 600, detail becomes 900 wide and goes to x 0, while
                            // master moves by -300.
                            masterView.setLayoutParams(new LinearLayout.LayoutParams(masterView.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                            detailView.setLayoutParams(new LinearLayout.LayoutParams(masterView.getWidth() + detailView.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                            masterAnimator.xBy(0 - masterView.getWidth());
                            detailAnimator.x(0);
                            collapseImage.setImageResource(R.drawable.left);
                        } else {
                            // Expanding shrinks detail back by master's width and shifts both
                            // panes right by it; master keeps the pixel width it was pinned to on
                            // collapse.
                            detailView.setLayoutParams(new LinearLayout.LayoutParams(detailView.getWidth() - masterView.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                            masterAnimator.xBy(masterView.getWidth());
                            detailAnimator.xBy(masterView.getWidth());
                            collapseImage.setImageResource(R.drawable.expand);
                        }
                    } else {
                        if (!detailCollapsed) {
                            // Captured only once, since master's width may change after the first
                            // collapse; onConfigurationChanged resets it to -1.
                            if (masterWidth == -1) masterWidth = masterView.getWidth();
                            // Detail is moved left and widened by masterWidth, then both panes
                            // slide right by the same amount, so master leaves to the right and
                            // detail ends wider at its old x. Example: master 300 and detail at x
                            // 0 with width 600 give detail at x -300 with width 900, then both
                            // shift by +300.
                            detailView.setX(detailView.getX() - masterWidth);
                            detailView.setLayoutParams(
                                    new LinearLayout.LayoutParams(detailView
                                            .getWidth() + masterWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                            masterAnimator.xBy(masterWidth);
                            detailAnimator.xBy(masterWidth);
                            collapseImage.setImageResource(R.drawable.left);
                        } else {
                            // Reverses the collapse: detail narrows by masterWidth, master is
                            // pinned back to the captured width, and both slide left by it.
                            detailView.setLayoutParams(
                                    new LinearLayout.LayoutParams(detailView
                                            .getWidth() - masterWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                            masterView.setLayoutParams(new LinearLayout.LayoutParams(masterWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                            detailView.setX(detailView.getX() + masterWidth);
                            masterAnimator.xBy(0 - masterWidth);
                            detailAnimator.xBy(0 - masterWidth);
                            collapseImage.setImageResource(R.drawable.expand);
                        }
                        detailCollapsed = !detailCollapsed;
                    }
                }
            });
        }
        return view5;
    }


    /**
     * Reads the current type's categories from the database: marketnews passes 1, forexbrokernews
     * 2, binaryoptionnews 3, each with -1. It then attaches the adapter and page listener and
     * swaps the progress view for the pager. It needs categoryKey set and the categories stored.
     */
    public final void setupPager() {
        switch (categoryKey) {
            case "marketnews":
                categories = DatabaseHelper.getInstance(getActivity()).getNewsCats(1, -1);
                break;
            case "forexbrokernews":
                categories = DatabaseHelper.getInstance(getActivity()).getNewsCats(2, -1);
                break;
            case "binaryoptionnews":
                categories = DatabaseHelper.getInstance(getActivity()).getNewsCats(3, -1);
                break;
        }
        // The adapter reads categories, so they must be loaded before it is set.
        viewPager.setAdapter(new NewsPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (categoryListener != null) {
                    // Page 0 is the All page and reports null ids; page n reports category n-1 and
                    // that category's parent id.
                    if (position == 0) categoryListener.onCategorySelected(null, null);
                    else {
                        String catId = categories.get(position - 1).getId();
                        String lvlOne = categories.get(position - 1).getParentId();
                        categoryListener.onCategorySelected(catId, lvlOne);
                    }
                }
            }
        });
        slidingTabs.setViewPager(viewPager);
        progressView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the split to weights by orientation, 1:2 in landscape and 2:3 otherwise, with zero
     * widths so the weights decide. It also cancels any slide, clears translations and collapse
     * state, and shows the expand icon again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (detailView != null) {
            masterView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2
            ));
            detailView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 3
            ));
            masterView.animate().cancel();
            detailView.animate().cancel();
            masterView.setTranslationX(0);
            detailView.setTranslationX(0);
            detailCollapsed = false;
            // Makes the next right-to-left collapse measure master again at the new width.
            masterWidth = -1;
            View root = getView();
            if (root != null) {
                ((ImageView) root.findViewById(R.id.imgCollapse)).setImageResource(R.drawable.expand);
            }
        }
    }

    /**
     * Told the selected category when a page is selected.
     */
    public interface OnCategorySelectedListener {
        /**
         * Both ids are null when the All page is selected.
         */
        void onCategorySelected(String categoryId, String levelOneId);
    }

    /**
     * Fetches the category tree in the background, flattens up to three levels into one list, and
     * then, on the main thread, stores the list and builds the pager.
     */
    public class CategoriesLoader extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // Expects one ApiRequest; onCreateView runs this task on THREAD_POOL_EXECUTOR.
            ApiRequest req = ((ApiRequest[]) params)[0];
            ApiClient client = new ApiClient(getActivity(), 10);
            String response = client.sendRequest(req);
            // A null response and malformed JSON both end in null, which onPostExecute treats as a
            // failure.
            if (response != null) {
                ArrayList<newsCat> cats = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject cat = array.getJSONObject(i);

                        String lvlOneId = cat.getString("ID");

                        // Top-level entries become headers whose parent and root are both -1.
                        newsCat lvlOne = new newsCat(lvlOneId,
                                "-1",
                                "-1",
                                cat.getString("Label"),
                                ContentSection.header,
                                true);

                        cats.add(lvlOne);
                        // isNull is true for a missing key as well as a JSON null, so entries
                        // without Items add no children.
                        if (!cat.isNull("Items")) {
                            JSONArray sub = cat.getJSONArray("Items");
                            for (int j = 0; j < sub.length(); j++) {
                                JSONObject lvlTwoCat = sub.getJSONObject(j);

                                String lvlTwoId = lvlTwoCat.getString("ID");

                                // Second level: root type, parent is the top-level id, root is -1.
                                newsCat lvlTwo = new newsCat(lvlTwoId,
                                        lvlOneId,
                                        "-1",
                                        lvlTwoCat.getString("Label"),
                                        ContentSection.root,
                                        true);

                                cats.add(lvlTwo);

                                if (!lvlTwoCat.isNull("Items")) {
                                    JSONArray subCats1 = lvlTwoCat.getJSONArray("Items");
                                    for (int k = 0; k < subCats1.length(); k++) {
                                        JSONObject lvlThreeCat = subCats1.getJSONObject(k);

                                        // Third level: content type, parent is the level-two id,
                                        // root is the top-level id.
                                        newsCat lvlThree = new newsCat(lvlThreeCat.getString("ID"),
                                                lvlTwoId,
                                                lvlOneId,
                                                lvlThreeCat.getString("Label"),
                                                ContentSection.content,
                                                true);

                                        cats.add(lvlThree);
                                    }
                                }
                            }
                        }
                    }
                    // The list keeps depth-first order: each header followed by its children and
                    // their children.
                    return cats;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            List<newsCat> cats = (List<newsCat>) o;
            // An empty list counts as a failure, like null, so gotCats is set only after at least
            // one category is stored.
            if (!isCancelled() && cats != null && cats.size() > 0) {
                DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
                for (newsCat cat : cats) {
                    // stored type: 1 = root, 2 = content, 0 = anything else
                    int type = 1;
                    // Headers, the only other type built here, therefore store 0.
                    if (cat.getType() != ContentSection.root)
                        type = cat.getType() == ContentSection.content ? 2 : 0;
                    ContentValues values = new ContentValues();
                    values.put("id", cat.getId());
                    values.put("type", type);
                    values.put("parent", cat.getParentId());
                    values.put("root", cat.getRootId());
                    values.put("label", cat.getTitle());
                    values.put("isinterested", cat.isInterested() ? 1 : 0);
                    db.database.insert("newscats", null, values);
                }
                // With the flag set, later onCreateView calls skip the network and go straight to
                // setupPager.
                prefs.edit().putBoolean("gotCats", true).apply();
                setupPager();
            } else if (!isCancelled() && getActivity() != null) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches one batch for a page, caches the raw response under its query string, and on the
     * main thread either fills a fresh list or appends to the existing adapter. progressView is
     * null for loads started by the scroll listener.
     */
    public class NewsLoader extends AsyncTask {
        public ListView listView;
        public View progressView;
        public int page;

        public NewsLoader(ListView listView, View progressView, int page) {
            this.listView = listView;
            this.progressView = progressView;
            this.page = page;
        }

        @Override
        public Object doInBackground(Object[] params) {
            ApiRequest req = ((ApiRequest[]) params)[0];
            ApiClient client = new ApiClient(getActivity(), 10);
            String response = client.sendRequest(req);
            List<newsItem> items = null;
            if (response != null) {
                // The raw response is cached before parsing; the scroll listener and offline path
                // later parse this same text.
                newsCache.save(new CacheItem(req.buildQueryString(), response, "news", categoryKey));
                items = AppHelpers.parseNewsItems(response);
            }
            return items;
        }

        @Override
        public void onPostExecute(Object o) {
            List<newsItem> items = (List<newsItem>) o;
            // Results are dropped once the fragment has no activity or the task was cancelled.
            if (getActivity() == null || isCancelled()) return;

            if (items == null) {
                // A failed load marks the page ended, so scrolling stops requesting it; the null
                // check covers paging loads without a progress view.
                endReachedPages.put(page, true);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
            } else {
                // No adapter means this is the page's first batch; later batches append to the
                // adapter's newsItems.
                if (listView.getAdapter() == null) {
                    listView.setAdapter(new NewsAdapter(getActivity(), items));
                    progressView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (detailView != null & items.size() > 0) {
                        // The first row is checked only in the two-pane layout.
                        listView.setItemChecked(defaultIndex, detailView != null);
                    }
                } else {
                    NewsAdapter adapter = (NewsAdapter) listView.getAdapter();
                    adapter.newsItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                // Fewer than the page size of 10 means no more items, so the end message shows and
                // paging stops. Example: offset 20 returning 7 items ends the page at 27 rows.
                if (items.size() < 10) {
                    ((NewsAdapter) listView.getAdapter()).showEndMessage();
                    endReachedPages.put(page, true);
                }
            }
        }
    }

    /**
     * Builds one list page per position: position 0 is All, and position n filters by category n-1
     * through the catlevelone parameter.
     */
    public class NewsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One extra page for All, ahead of the categories.
            return categories.size() + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = getActivity().getLayoutInflater().inflate(R.layout.news_pager_item, container, false);
            final ListView listView = (ListView) view.findViewById(R.id.lstContent);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows stay checked only in the two-pane layout.
                    listView.setItemChecked(position, detailView != null);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // Besides the last row showing in full, the page must not be marked ended and no
                // loader may be running.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // load the next page once the last row is fully visible
                    if (listView.getAdapter() != null &&
                            listView.getCount() > 0 &&
                            listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                            listView.getChildAt(view.getChildCount() - 1).getBottom() <= listView.getHeight() &&
                            !endReachedPages.get(position) &&
                            (currentLoader == null || currentLoader.getStatus() == AsyncTask.Status.FINISHED)) {
                        ApiRequest req = new ApiRequest();
                        req.method = "GET";
                        req.url = ApplicationLoader.membersApiUrl;
                        req.params.put("command", "get_list");
                        req.params.put("cat", categoryKey);
                        // The offset is the number of items already shown, so with 10 rows loaded
                        // the next batch starts at offset 10.
                        req.params.put("offset", String.valueOf(((NewsAdapter) listView.getAdapter()).newsItems.size()));
                        req.params.put("pagesize", "10");
                        if (position != 0) {
                            String catId = categories.get(position - 1).getId();
                            req.params.put("catlevelone", catId);
                        }
                        req.params.put("lang", "en");

                        // The query string is the key NewsLoader saved under, so a batch fetched
                        // before is appended from the cache without a network call.
                        if (newsCache.load(req.buildQueryString()) != null) {
                            List<newsItem> items = AppHelpers.parseNewsItems(newsCache.load(req.buildQueryString()));
                            NewsAdapter adapter = (NewsAdapter) listView.getAdapter();
                            adapter.newsItems.addAll(items);
                            adapter.notifyDataSetChanged();
                            if (items.size() < 10) {
                                ((NewsAdapter) listView.getAdapter()).showEndMessage();
                                endReachedPages.put(position, true);
                            }

                        } else {
                            // No progress view is passed, so a failed paging load only shows a
                            // toast and marks the page ended.
                            currentLoader = new NewsLoader(listView, null, position);
                            currentLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{req});
                        }
                    }
                }
            });

            // Each page is open for paging again whenever it is rebuilt.
            endReachedPages.put(position, false);
            View progressView = view.findViewById(R.id.progLoading);
            ApiRequest req = new ApiRequest();
            req.method = "GET";
            req.url = ApplicationLoader.membersApiUrl;
            req.params.put("command", "get_list");
            req.params.put("cat", categoryKey);
            req.params.put("offset", "0");
            req.params.put("pagesize", "10");
            if (position != 0) {
                String catId = categories.get(position - 1).getId();
                req.params.put("catlevelone", catId);
            }
            req.params.put("lang", "en");

            // offline: show cached items, online: drop the cache and reload
            if (!networkChecker.isConnected()) {
                // With nothing cached, items can be null, and the selection and end checks are
                // then skipped.
                List<newsItem> items = AppHelpers.parseNewsItems(newsCache.load(req.buildQueryString()));
                listView.setAdapter(new NewsAdapter(getActivity(), items));
                if (items != null && items.size() > 0) {
                    listView.setItemChecked(defaultIndex, detailView != null);
                    if (items.size() < 10) {
                        ((NewsAdapter) listView.getAdapter()).showEndMessage();
                        endReachedPages.put(position, true);
                    }
                }
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                // Online, every cached entry in this category group is removed before reloading,
                // so paging refills the cache from fresh responses.
                newsCache.remove("news", categoryKey);
                currentLoader = new NewsLoader(listView, progressView, position);
                currentLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{req});
            }
            // The page view itself is the key object, matched in isViewFromObject and removed in
            // destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles use the same offset: All first, then the category titles.
            return position == 0 ? "All" : categories.get(position - 1).getTitle();
        }

        @Override
        public void setPrimaryItem(ViewGroup view, int position, Object object) {
        }
    }
}
