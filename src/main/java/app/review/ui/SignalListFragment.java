/*
 * Shows trading or technical-analysis signals as swipeable pages, one per symbol, plus a
 * symbol-filter page at one end, in a single-pane list or a two-pane master/detail layout chosen
 * by whether the inflated layout contains the detail pane. onCreateView wires the views,
 * onViewCreated builds the page list from preferences and installs SignalPagerAdapter, and each
 * page's ListView is created lazily in instantiateItem and kept in the adapter's listViews map
 * until the page is destroyed. Page selection, pull-to-refresh, filter changes and broadcasts
 * handled by SignalReceiver route through refreshPage or refreshAll to reload lists. In
 * single-pane mode a scroll listener slides the tab strip and the new-signal badge with the list,
 * sharing offset state with animateOffset.
 */
package app.review.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvetec.R;
import com.obvetec.activity.FilterActivity;
import com.obvetec.activity.MainActivity;
import com.obvetec.activity.SignalDetailActivity;
import com.obvetec.model.SignalModel;
import com.obvetec.model.template.WatchType;
import com.obvetec.tabView.SlidingTabLayout;

import app.adapter.SignalAdapter;
import app.adapter.SymbolFilterAdapter;
import app.database.DatabaseHelper;
import app.model2.NavigationItem;
import app.network.NetworkChecker;
import app.session.SettingsManager;
import app.session.SignalFetcher;

import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SignalListFragment extends Fragment
{
    /**
     * The symbol lists are static, so every instance shares them, and each onCreateView rebuilds
     * them from preferences. symbolsFilter holds the offered symbols; the other two hold the
     * selection for technical and trading signals, which onPause saves back.
     */
    public static List<String> symbolsFilter;
    public static List<String> symbolsFilterTechnical;
    public static List<String> symbolsFilterTrading;
    
    public FirebaseAnalytics analytics;
    public NavigationItem signalType = NavigationItem.TechnicalAnalysis;
    public DatabaseHelper database;
    public LinearLayout loadingLayout;
    public LinearLayout tryAgainLayout;
    public TextView selectCatsText;
    public TextView loginUpgradeText;
    public View contentLayout;
    public View detailLayout;
    public View detailFrame;
    public View masterLayout;
    public View slidingTabsView;
    public View shareButton;
    public View rootView;
    public View currentPageView;
    public ViewPager viewPager;
    public ImageView collapseImage;
    public SignalDetailFragment detailFragment;
    public SlidingTabLayout slidingTabs;
    public NetworkChecker connectionChecker;
    /**
     * Last opened signal id per page, keyed by page title, so returning to a page in two-pane mode
     * reopens the same signal in the detail pane.
     */
    public Map<CharSequence, String> selectedSignalIds;
    public SignalReceiver signalReceiver;
    public OffsetListener offsetListener;
    public SharedPreferences prefs;

    public int scrollDelta;
    public int pageSize = 30;
    public int newSignalCount = 0;
    /**
     * Last selected page index, or -1 before any selection. onPageSelected compares against it to
     * skip reopening a signal for an unchanged page, onResume restores it, and sync results reload
     * a list only while its page still matches it.
     */
    public int pendingPage = -1;
    public int scrollState = 0;
    /**
     * First visible row from the previous scroll event; the new-signal badge counts up only while
     * this is above 0, meaning the user has scrolled away from the top.
     */
    public int lastFirstVisible = 0;
    /**
     * -1 means no scroll position has been measured on the current page yet; page changes and
     * onResume reset it so the next scroll event re-seeds it instead of producing a large delta.
     */
    public int lastScrollTop = -1;
    /**
     * Visible height of the tab strip in pixels, from 0 (hidden) to MainFragment.topHeight (fully
     * shown), with -1 for unknown. The strip's Y is set to this value minus topHeight, so 0 places
     * it a full topHeight above its resting position.
     */
    public int slidingTabsOffset = -1;
    /**
     * Running tally of recent scroll directions, clamped to -2..2, used to ignore single jitters
     * against the current direction.
     */
    public int scrollDirection = 0;

    /**
     * Symbol keys for the pages in pager order, including the filter page's key; the list is
     * reversed in right-to-left layouts.
     */
    public List<String> pageSymbols;

    public boolean detailVisible = false;
    public boolean bulkRefreshing = false;

    public boolean rightToLeft;
    /**
     * Whether the master list pane is shown beside the detail pane; toggleMasterDetail flips it
     * and onConfigurationChanged resets it to true.
     */
    public boolean masterExpanded = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_pager_fragment, container, false);

        prefs = getActivity().getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        if(prefs.getString("symbolsFilter", null) == null) {
            System.out.println("bug");
        }
        // Wrapping in LinkedList makes the lists resizable, since Arrays.asList returns a
        // fixed-size view. The comma-separated defaults apply only when a key is absent from the
        // preferences.
        symbolsFilter = new LinkedList<>(Arrays.asList(prefs.getString("symbolsFilter", "EURUSD,GBPUSD,BTCUSD").split(",")));
        symbolsFilterTechnical = new LinkedList<>(Arrays.asList(prefs.getString("symbolsFilterSelectedTechnical", "EURUSD,GBPUSD,BTCUSD").split(",")));
        symbolsFilterTrading = new LinkedList<>(Arrays.asList(prefs.getString("symbolsFilterSelectedTrading", "EURUSD,GBPUSD,BTCUSD").split(",")));

        analytics = FirebaseAnalytics.getInstance(getActivity());

        database = DatabaseHelper.getInstance(getActivity());

        new SettingsManager(getActivity());

        rightToLeft = getResources().getBoolean(R.bool.is_right_to_left);

        slidingTabsView = rootView.findViewById(R.id.laySlidingTabs);

        shareButton = rootView.findViewById(R.id.imgShare);

        selectedSignalIds = new HashMap<>();

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
        tryAgainLayout = (LinearLayout) rootView.findViewById(R.id.layTryAgain);
        TextView tryAgainText = (TextView) rootView.findViewById(R.id.txtTryAgain);

        contentLayout = rootView.findViewById(R.id.layContent);

        selectCatsText = (TextView) rootView.findViewById(R.id.txtSelectCats);
        // Opens the filter screen for all signals so the user can choose categories when no symbol
        // pages exist.
        selectCatsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("type", NavigationItem.AllSignal);
                getActivity().startActivity(intent);
            }
        });

        ((ViewGroup) rootView).requestTransparentRegion(
                rootView.findViewById(R.id.frameMain));

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // Tabs are built from sliding_tab_view, with each page title written into its txtTitle
        // view.
        slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        slidingTabs.setDividerColors(0);
        slidingTabs.setIndColor(0xffa0a0a0);
        slidingTabs.setBackColor(0xffefeff4);
        slidingTabs.setWrapFirstItem(true);
        slidingTabs.tabViewLayoutId = R.layout.sliding_tab_view;
        slidingTabs.tabViewTextViewId = R.id.txtTitle;

        loginUpgradeText = (TextView)rootView.findViewById(R.id.txtLoginUpgrade);

        detailFrame = rootView.findViewById(R.id.frameSigDetail);

        connectionChecker = new NetworkChecker(getActivity());

        detailLayout = rootView.findViewById(R.id.layDetail);
        // A layout without layDetail is the single-pane variant; returning here leaves
        // masterLayout and collapseImage null, which is why the two-pane paths test detailLayout
        // first.
        if(detailLayout == null) {
            return rootView;
        }

        masterLayout = rootView.findViewById(R.id.layMaster);

        collapseImage = (ImageView) rootView.findViewById(R.id.imgCollapse);
        collapseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMasterDetail();
            }
        });

        return rootView;
    }

    /**
     * Collapses or expands the master pane by sliding both panes by the master width. Fixed pixel
     * widths replace the weight-based layout params so the detail pane can take over the freed
     * space; onConfigurationChanged restores the weights.
     */
    public final void toggleMasterDetail() {
        ViewPropertyAnimator masterAnimator = masterLayout.animate();
        ViewPropertyAnimator detailAnimator = detailLayout.animate();

        // Right-to-left puts the master pane right of the detail pane and follows masterExpanded.
        // Collapsing with a 300 px master and detail at X 0: detail jumps to -300 and widens by
        // 300, then both slide right 300, leaving detail at 0 at full width and master past the
        // right edge.
        if(getResources().getBoolean(R.bool.is_right_to_left)) {
            if (masterExpanded) {
                detailLayout.setX(detailLayout.getX() - masterLayout.getWidth());
                detailLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(detailLayout.getWidth() + masterLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                masterAnimator.xBy(masterLayout.getWidth());
                detailAnimator.xBy(masterLayout.getWidth());
                collapseImage.setImageResource(R.drawable.left);
            } else {
                // Expanding reverses this: the detail pane narrows by the master width and is
                // nudged right by it, then both panes slide back left by the same width.
                detailLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(detailLayout.getWidth() - masterLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                masterLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(masterLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                detailLayout.setX(detailLayout.getX() + masterLayout.getWidth());
                masterAnimator.xBy(0 - masterLayout.getWidth());
                detailAnimator.xBy(0 - masterLayout.getWidth());
                collapseImage.setImageResource(R.drawable.expand);
            }
        } else {
            // Left-to-right reads the state from the detail pane's X rather than masterExpanded:
            // detail right of 0 means the master is showing. Collapsing slides the master off to
            // the left by its width and moves the widened detail pane to X 0.
            if (detailLayout.getX() > 0) {
                masterLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(masterLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                detailLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(masterLayout.getWidth() + detailLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                masterAnimator.xBy(0 - masterLayout.getWidth());
                detailAnimator.x(0);
                collapseImage.setImageResource(R.drawable.left);
            } else {
                // Expanding narrows the detail pane by the master width and slides both panes
                // right by it, bringing a master parked at minus its width back to 0.
                detailLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(detailLayout.getWidth() - masterLayout.getWidth() , ViewGroup.LayoutParams.MATCH_PARENT));
                masterAnimator.xBy(masterLayout.getWidth());
                detailAnimator.xBy(masterLayout.getWidth());
                collapseImage.setImageResource(R.drawable.expand);
            }
        }

        // Flipped in both directions, though only the right-to-left branch reads it.
        masterExpanded = !masterExpanded;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Setting slidingTabsOffset to -1 before animateOffset(true) gets past that
                // method's early return, so each page change shows the tab strip fully.
                scrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
                lastScrollTop = -1;
                slidingTabsOffset = -1;
                animateOffset(true);

                // Without an adapter only the position is remembered, for onResume to restore.
                if (viewPager == null || viewPager.getAdapter() == null) {
                    pendingPage = position;
                    return;
                }

                SignalPagerAdapter pageAdapter = (SignalPagerAdapter) viewPager.getAdapter();
                final ListView listView = pageAdapter.getListView(position);

                // A null list means the page is not instantiated yet, or it is the filter page,
                // which never enters listViews. pendingPosition makes instantiateItem refresh the
                // page once its list exists.
                if (listView == null) {
                    pendingPage = position;
                    pageAdapter.pendingPosition = position;
                    return;
                }

                String accessLevel;

                // Runs only in two-pane mode, only when the selection actually changed, never for
                // the filter page, and never for an empty list.
                if(detailLayout != null && pendingPage != position && position != (rightToLeft ? pageAdapter.getCount() - 1 : 0) && listView.getCount() > 0) {
                    SignalModel model;
                    int pendingPos = -1;

                    // A remembered signal is looked up by id among the loaded signals and mapped
                    // to its adapter row by the ad-row rule, so signal index 31 becomes row 31 + 2
                    // = 33.
                    if (selectedSignalIds.containsKey(pageAdapter.getPageTitle(position))) {
                        SignalAdapter theAdapter = ((SignalAdapter) listView.getAdapter());
                        String id = selectedSignalIds.get(pageAdapter.getPageTitle(position));

                        for (int i = 0; i < theAdapter.signals.size(); i++) {
                            if (theAdapter.signals.get(i).getId().equals(id)) {
                                // one ad row follows every 15 signals in the list
                                pendingPos = i + i / 15;
                                break;
                            }
                        }

                        if (pendingPos != -1) {
                            model = (SignalModel) listView.getAdapter().getItem(pendingPos);
                            accessLevel = model.getAccessLevel();

                            // The user's level name, or "Free" for a guest or no user, must occur
                            // as a substring of the signal's access level; signals whose status is
                            // final open regardless. A locked signal hides sharing and shows the
                            // prompt in place of the detail.
                            if (!accessLevel.contains(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest() ? "Free" : ProfileFragment.currentUser.getLevel().name())
                                    && !model.getStatus().isFinal()) {
                                shareButton.setVisibility(View.GONE);
                                showAccessDialog(model, false);
                            } else {
                                detailFrame.setVisibility(View.VISIBLE);
                                loginUpgradeText.setVisibility(View.GONE);
                                shareButton.setVisibility(View.VISIBLE);
                                openSignal((SignalModel) listView.getAdapter().getItem(pendingPos));
                            }

                            listView.smoothScrollToPosition(pendingPos);
                        }

                        // If the remembered id is not among the loaded signals, nothing opens and
                        // row 0 is only checked.
                        listView.setItemChecked(pendingPos != -1 ? pendingPos : 0, true);
                    } else {
                        // With no remembered signal, row 0 is opened or locked and then
                        // remembered; row 0 is a signal because ad rows come only after 15
                        // signals.
                        model = (SignalModel) listView.getAdapter().getItem(0);
                        accessLevel = model.getAccessLevel();

                        if (!accessLevel.contains(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest() ? "Free" : ProfileFragment.currentUser.getLevel().name())
                                && !model.getStatus().isFinal()) {
                            showAccessDialog(model, false);
                            shareButton.setVisibility(View.GONE);
                        } else {
                            detailFrame.setVisibility(View.VISIBLE);
                            loginUpgradeText.setVisibility(View.GONE);
                            shareButton.setVisibility(View.VISIBLE);
                            openSignal(model);
                        }
                        selectedSignalIds.put(pageAdapter.getPageTitle(position), model.getId());
                        listView.setItemChecked(0, true);
                    }
                }

                // Stored after the selection logic, so the check above compared against the
                // previously selected page. Each selection then refreshes the page.
                pendingPage = position;

                pageAdapter.refreshPage(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Page keys come from a comma-separated preference for the current signal type; an empty
        // preference splits into one empty string, which the isEmpty check below catches.
        pageSymbols = new ArrayList<>();

        if(signalType == NavigationItem.TechnicalAnalysis) {
            pageSymbols.addAll(Arrays.asList(prefs.getString("TechnicalAnalysis", "").split(",")));
        } else {
            pageSymbols.addAll(Arrays.asList(prefs.getString("TradingSignal", "").split(",")));
        }

        if (pageSymbols.size() > 0 && !pageSymbols.get(0).isEmpty()) {
            // "SettingHeadSymbol" is the filter page's key and needs a matching string resource
            // for its title. Reversing after the insert moves it to the last index for
            // right-to-left layouts, and the start page is the first symbol page beside it: index
            // count - 2 or index 1.
            pageSymbols.add(0, "SettingHeadSymbol");
            viewPager.setAdapter(new SignalPagerAdapter());
            if (rightToLeft) {
                Collections.reverse(pageSymbols);
                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2);
            } else {
                viewPager.setCurrentItem(1);
                slidingTabs.scrollBy(0, 0);
            }
            slidingTabs.setViewPager(viewPager);
        } else if (ProfileFragment.currentUser != null && ProfileFragment.currentUser.isInterestSetted()) {
            viewPager.setAdapter(null);
            selectCatsText.setVisibility(View.VISIBLE);

            if(detailLayout != null) {
                detailLayout.setVisibility(View.GONE);
                masterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells the user a signal is locked. Signed-in non-guest users are offered upgrade packages,
     * while guests or no user get a login prompt. Single-pane mode shows an AlertDialog, and
     * two-pane mode swaps the detail frame for clickable text. notifForbidden changes only the
     * signed-in dialog's message.
     */
    public void showAccessDialog(final SignalModel model, boolean notifForbidden) {
        if(ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest()) {
            // Builds the list of levels that unlock the signal with VIP last: an access level
            // containing both OptionPro and TradingPro gives "OptionPro, TradingPro or VIP", and
            // one mentioning neither gives "VIP".
            String accessLevel = "";
            if(model.getAccessLevel().contains("OptionPro")) {
                accessLevel = "OptionPro";
            }
            if(model.getAccessLevel().contains("TradingPro")) {
                if (accessLevel.equals(""))
                    accessLevel = "TradingPro";
                else
                    accessLevel = accessLevel + ", " + "TradingPro";
            }

            if (accessLevel.equals("")) {
                accessLevel = "VIP";
            } else {
                accessLevel = accessLevel + " or " + "VIP";
            }

            if(detailLayout == null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.alertTmLimitTitle))
                        .setCancelable(true)
                        .setPositiveButton(R.string.alertTmLimitOK, new PackagesClickListener(SignalListFragment.this))
                        .setNegativeButton(R.string.alertTmLimitCancel, new CancelClickListener(SignalListFragment.this))
                        .setIcon(R.drawable.ic_members)
                        .setMessage(notifForbidden ? getActivity().getString(R.string.alertSignalReqNotifForbidden, accessLevel) :
                                                    getActivity().getString(R.string.alertSignalLockText, accessLevel))
                        .show();
            } else {
                detailFrame.setVisibility(View.GONE);
                loginUpgradeText.setText(getActivity().getString(R.string.alertSignalLockText, accessLevel));
                loginUpgradeText.setOnClickListener(new EmptyClickListener(SignalListFragment.this));
                loginUpgradeText.setVisibility(View.VISIBLE);
            }
        } else {
            if(detailLayout == null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.alertLoginTitle))
                        .setCancelable(true)
                        .setMessage(getActivity().getString(R.string.alertSignalForbiden))
                        .setPositiveButton(R.string.alertLoginOK, new LoginClickListener(SignalListFragment.this))
                        .setNegativeButton(R.string.alertLoginCancel, new CancelDialogListener(SignalListFragment.this))
                        .setIcon(R.drawable.ic_members)
                        .show();
            } else {
                detailFrame.setVisibility(View.GONE);
                loginUpgradeText.setText(getActivity().getString(R.string.alertSignalForbiden));
                loginUpgradeText.setOnClickListener(new LoginClickListener(SignalListFragment.this));
                loginUpgradeText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // One unregisterReceiver call removes the receiver for all three actions registered in
        // onResume.
        if(signalReceiver != null) {
            getActivity().unregisterReceiver(signalReceiver);
        }

        // Only the two selected-symbol lists are persisted here; symbolsFilter is not written.
        prefs.edit().putString("symbolsFilterSelectedTechnical", AppHelpers.joinItems(symbolsFilterTechnical)).apply();
        prefs.edit().putString("symbolsFilterSelectedTrading", AppHelpers.joinItems(symbolsFilterTrading)).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same receiver object is reused across resumes and registered once per action.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
        if(signalReceiver == null) {
            signalReceiver = new SignalReceiver();
        }

        getActivity().registerReceiver(signalReceiver, new IntentFilter("newSignal"),
                Context.RECEIVER_NOT_EXPORTED);
        getActivity().registerReceiver(signalReceiver, new IntentFilter("SignalUpdate"),
                Context.RECEIVER_NOT_EXPORTED);
        getActivity().registerReceiver(signalReceiver, new IntentFilter("newSignalBulk"),
                Context.RECEIVER_NOT_EXPORTED);

        // Returns to the last selected page; with none, right-to-left layouts start on the first
        // symbol page at count - 2.
        if(pendingPage != -1) {
            viewPager.setCurrentItem(pendingPage);
        } else if(rightToLeft && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2);
        }

        // Reloads each live page from the database, then resets scroll tracking and shows the tab
        // strip fully.
        if (viewPager != null && viewPager.getAdapter() != null) {
            ((SignalPagerAdapter) viewPager.getAdapter()).refreshAll();
        }

        lastScrollTop = -1;
        slidingTabsOffset = -1;
        animateOffset(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In single-pane mode the tab strip is set to fully shown (offset topHeight, Y 0) without
        // animation.
        if(detailLayout == null) {
            slidingTabsOffset = MainFragment.topHeight;
            slidingTabsView.setY(0);
        }

        if(detailLayout == null) return;

        boolean oldDetailVisible = detailVisible;

        // Leaving landscape while the detail pane was visible brings back the master list and
        // content area and hides the activity header.
        if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && oldDetailVisible) {
            ((MainActivity) getActivity()).setHeaderVisible(false);
            masterLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            detailVisible = false;
        }

        masterExpanded = true;

        // Weight-based widths undo any fixed widths set by toggleMasterDetail. Master to detail is
        // 1:2 in landscape and 2:3 otherwise, so the master pane gets a third or two fifths of the
        // width.
        masterLayout.setLayoutParams(
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                        newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1f : 2f));

        detailLayout.setLayoutParams(
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                        newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2f : 3f));

        // Positions are set from the widths read before the new params take effect; right-to-left
        // puts detail at 0 and master after it.
        if(!oldDetailVisible) {
                if (rightToLeft) {
                    detailLayout.setX(0);
                    masterLayout.setX(detailLayout.getWidth());
                } else {
                    masterLayout.setX(0);
                    detailLayout.setX(masterLayout.getWidth());
                }
        }
    }

    /**
     * Settles a partly shown tab strip. It returns if the strip is already fully hidden or fully
     * shown, even when top is true, and otherwise snaps to the nearer end, or to fully shown when
     * top is true. With topHeight 120, offset 50 snaps to 0 (Y -120) and 70 snaps to 120 (Y 0);
     * the badge follows 15 px below the strip.
     */
    public final void animateOffset(boolean top) {
        if(slidingTabsOffset == 0 || slidingTabsOffset == MainFragment.topHeight) {
            return;
        }
        slidingTabsOffset = slidingTabsOffset < MainFragment.topHeight / 2 ? 0 : MainFragment.topHeight;
        if(top) {
            slidingTabsOffset = MainFragment.topHeight;
        }
        slidingTabsAnimator = slidingTabsView.animate();
        slidingTabsAnimator.y(slidingTabsOffset - MainFragment.topHeight);

        if(currentPageView != null) {
            currentPageView.findViewById(R.id.layFabNewSig).animate()
                    .y(slidingTabsOffset - MainFragment.topHeight +
                            slidingTabsView.getHeight() + 15);
        }

        if(offsetListener != null) {
            offsetListener.onOffset(slidingTabsOffset);
        }
    }

    /**
     * Kept so a settle animation still running can be cancelled when direct scrolling takes over.
     */
    public ViewPropertyAnimator slidingTabsAnimator;

    /**
     * Single-pane mode starts the detail activity. Two-pane mode creates the detail fragment in
     * frameSigDetail on first use and afterwards reuses it through loadSignal. The signal travels
     * with its watch type, which getWatchType gives as null for other navigation items.
     */
    public void openSignal(SignalModel model) {
        if(detailLayout == null) {
            Bundle bundle = new Bundle();

            bundle.putSerializable("signal", model);
            bundle.putSerializable("fragType", getWatchType());

            Intent signalDetailIntent = new Intent(getActivity(), SignalDetailActivity.class);
            signalDetailIntent.putExtras(bundle);

            getActivity().startActivity(signalDetailIntent);
        } else {
            if(detailFragment == null) {
                Bundle bundle = new Bundle();

                bundle.putSerializable("signal", model);
                bundle.putSerializable("fragType", getWatchType());

                detailFragment = new SignalDetailFragment();
                detailFragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frameSigDetail, detailFragment, "data");
                fragmentTransaction.commit();
            } else {
                detailFragment.loadSignal(model);
            }
        }

        // mark the signal as read
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Rows are matched on the GID column; a signal that is not in the table updates nothing.
        database.database.update("Signal", values, "GID=?", new String[]{model.getId()});
    }

    /**
     * Keeps live pages in step with signal broadcasts. A page matches a signal when the category
     * equals its adapter's category and the pattern id equals the adapter's type, or that type is
     * "ALL". Only pages currently in listViews are touched.
     */
    public class SignalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("newSignal") ||
                    intent.getAction().equals("SignalUpdate") ||
                    intent.getAction().equals("newSignalBulk")) {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    // A bulk broadcast carries no single signal, so every live page is reloaded
                    // from the database.
                    if (intent.getAction().equals("newSignalBulk")) {
                        ((SignalPagerAdapter)viewPager.getAdapter()).refreshAll();
                    } else {
                        SignalModel model = (SignalModel) intent.getExtras().get("signal");

                        // newSignal prepends the same model instance to each matching page and
                        // stamps its db time with the current time.
                        if (intent.getAction().equals("newSignal")) {
                            for (ListView listView : ((SignalPagerAdapter)viewPager.getAdapter()).listViews.values()) {
                                SignalAdapter signalAdapter = (SignalAdapter) listView.getAdapter();

                                if (model.getCategory().equals(signalAdapter.category) &&
                                        (model.getPatternID().equals(signalAdapter.type) ||
                                                signalAdapter.type.equals("ALL"))) {
                                    model.setDbTime(System.currentTimeMillis());
                                    signalAdapter.signals.add(0, model);
                                    signalAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            SignalPagerAdapter signalPagerAdapter = ((SignalPagerAdapter) viewPager.getAdapter());

                            // SignalUpdate copies the new status onto each loaded copy with the
                            // same id. An unknown signal is added at the top only when notify is
                            // set; a known one moves to the top when notify is set and otherwise
                            // stays in place.
                            boolean notify = intent.getBooleanExtra("notify", false);

                            for (ListView listView : signalPagerAdapter.listViews.values()) {
                                SignalAdapter signalAdapter = (SignalAdapter) listView.getAdapter();

                                if (model.getCategory().equals(signalAdapter.category) &&
                                        (model.getPatternID().equals(signalAdapter.type) ||
                                                signalAdapter.type.equals("ALL"))) {
                                    model.setDbTime(System.currentTimeMillis());
                                    SignalModel founded = null;

                                    for (SignalModel s : signalAdapter.signals) {
                                        if (s.getId().equals(model.getId())) {
                                            s.setStatus(model.getStatus());
                                            founded = s;
                                        }
                                    }

                                    if (founded == null) {
                                        if (notify) {
                                            signalAdapter.signals.add(0, model);
                                            signalAdapter.notifyDataSetChanged();
                                        }
                                        continue;
                                    }

                                    if (notify) {
                                        signalAdapter.signals.remove(founded);
                                        signalAdapter.signals.add(0, founded);
                                    }

                                    signalAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

                // The sig extra selects the section: 0 for technical analysis and 1 for trading
                // signals. The badge count rises only when the user is scrolled away from the top.
                if((signalType == NavigationItem.TechnicalAnalysis && intent.getIntExtra("sig", -1) == 0) ||
                        (signalType == NavigationItem.Signals && intent.getIntExtra("sig", -1) == 1)) {
                    if (lastFirstVisible > 0) {
                        ((TextView) currentPageView.findViewById(R.id.layFabNewSig)
                                .findViewById(R.id.txtFabNewSigCount)).setText(String.valueOf(++newSignalCount));
                        currentPageView.findViewById(R.id.layFabNewSig).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Maps the navigation item to the watch type passed to the detail screens; other items give
     * null.
     */
    public final WatchType getWatchType() {
        switch (signalType) {
            case TechnicalAnalysis:
                return WatchType.TechnicalAnalysis;
            case Signals:
                return WatchType.TradingSignal;
        }

        return null;
    }

    /**
     * Pager adapter over pageSymbols, whose getCount reads the list live. The filter page holds a
     * symbol checklist, and the other pages hold a signal list that is loaded first from the
     * database and then refreshed through refreshPage.
     */
    public class SignalPagerAdapter extends PagerAdapter {
        public final SignalListFragment fragment = SignalListFragment.this;
        /**
         * ListViews of the instantiated symbol pages, by position. The filter page is never added,
         * and destroyItem removes dropped pages.
         */
        public Map<Integer, ListView> listViews;
        /**
         * Row and ad heights, measured once and cached for the scroll-position estimate.
         */
        public int itemHeight = 0;
        public int adsHeight = 0;
        /**
         * Position whose refresh was requested before its list existed; -1 when none.
         */
        public int pendingPosition = -1;

        public SignalPagerAdapter() {
            listViews = new HashMap<>();
        }

        @Override
        public int getCount() {
            return pageSymbols.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        /**
         * Each symbol needs a string resource with exactly that name in the com.obvetec
         * package.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            int id =
                getResources().getIdentifier(pageSymbols.get(position), "string", "com.obvetec");
            return getResources().getString(id);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.pager_item, container, false);

            // The tag lets refreshPage find this page's loading and try-again views through
            // findViewWithTag.
            view.setTag("pagerItem" + position);

            container.addView(view);

            TextView tryAgainText = (TextView) view.findViewById(R.id.txtTryAgain);
            TextView selectCatsText = (TextView) view.findViewById(R.id.txtSelectCats);

            ListView listView;

            System.out.println("instantiate " + position);
            ImageView editFilter = (ImageView) view.findViewById(R.id.imgEditFilter);

            listView = (ListView) view.findViewById(R.id.lstContent);

            // The filter page sits at the last index in right-to-left layouts and the first
            // otherwise. It lists all symbols with the current type's selection and returns before
            // any list setup, so it never enters listViews and has no refresh, badge or scroll
            // handling.
            if(position == (rightToLeft ? (getCount() - 1) : 0)) {
                listView.setAdapter(new SymbolFilterAdapter(getActivity(), symbolsFilter,
                        signalType == NavigationItem.TechnicalAnalysis ? symbolsFilterTechnical : symbolsFilterTrading,
                        new SymbolFilterAdapter.OnSymbolCheckedListener() {
                            @Override
                            public void onSymbolAdded(String symbol) {
                                // The symbol pages reload with the new selection.
                                refreshAll();
                            }

                            @Override
                            public void onSymbolRemoved(String symbol) {
                                refreshAll();
                            }
                        }));
                editFilter.setVisibility(View.INVISIBLE);
                return view;
            }

            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            // Tapping the new-signal badge hides it, clears the count and scrolls this page back
            // to the top.
            view.findViewById(R.id.layFabNewSig).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPageView.findViewById(R.id.layFabNewSig).setVisibility(View.GONE);
                    newSignalCount = 0;
                    getListView(position).smoothScrollToPosition(0);
                }
            });

            // The spinner's start and end offsets come from dimension resources rounded to whole
            // pixels.
            int start = Math.round(getResources().getDimension(R.dimen.refresh_layout_start));
            int end = Math.round(getResources().getDimension(R.dimen.refresh_layout_end));
            refreshLayout.setProgressViewOffset(false, start, end);

            System.out.println("dimens: " + Math.round(getResources().getDimension(R.dimen.refresh_layout_start)) + " " +
                    Math.round(getResources().getDimension(R.dimen.refresh_layout_end)));
            refreshLayout.setOnRefreshListener(new PageRefreshListener(this, position, refreshLayout));

            tryAgainText.setOnClickListener(new TabClickListener(this, position));

            selectCatsText.setOnClickListener(new AllSignalsClickListener(this));

            // Only the single-pane layout hides and shows the tab strip while the list scrolls.
            if(detailLayout == null) {
                listView.setOnScrollListener(new ListView.OnScrollListener() {
                    private int lastOffset;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // When scrolling stops, the strip settles through animateOffset and is
                        // forced fully shown if the last scrollTop exceeds the strip height. The
                        // scrollState parameter shadows the field, hence the qualified assignment
                        // below.
                        if(scrollState == SCROLL_STATE_IDLE) {
                            animateOffset(lastOffset > slidingTabs.getHeight());
                        }

                        SignalListFragment.this.scrollState = scrollState;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Scroll events while idle or during refreshAll are ignored, so list
                        // reloads do not move the strip.
                        if(scrollState == SCROLL_STATE_IDLE || bulkRefreshing) return;

                        if (view.getChildAt(0) != null) {
                            if (adsHeight == 0) {
                                adsHeight = Math.round(getResources().getDimension(R.dimen.listAdsHeight));
                            }
                            // every 16th row of the list is an ad row
                            if (itemHeight == 0 && firstVisibleItem % 16 != 15) {
                                itemHeight = view.getChildAt(0).getHeight();
                            }

                            // Estimated scroll position: the first row's top minus the height of
                            // all rows above it, with every 16th row counted as an ad. For
                            // firstVisibleItem 20, ads of 50, rows of 100 and top -30: -30 - (1*50
                            // + 19*100) = -1980. The value falls as the list scrolls down.
                            int scrollTop =
                                    view.getChildAt(0).getTop() - (adsHeight * (firstVisibleItem / 16) +
                                            itemHeight * (firstVisibleItem - (firstVisibleItem / 16)));

                            lastOffset = scrollTop;

                            // The first measurement on a page only seeds lastScrollTop; an unknown
                            // strip offset is reported as -1 and then set to fully shown.
                            if(lastScrollTop == -1) {
                                lastScrollTop = scrollTop;
                                if(slidingTabsOffset == -1) {
                                    if(offsetListener != null) {
                                        offsetListener.onOffset(slidingTabsOffset);
                                    }
                                    slidingTabsOffset = MainFragment.topHeight;
                                }
                            } else if(lastScrollTop != scrollTop) {
                                // Scrolling down makes scrollDelta negative, so the offset shrinks
                                // and the strip hides; scrolling up shows it again.
                                scrollDelta = scrollTop - lastScrollTop;

                                // With the tally at 2, one opposite move lowers it to 1 and is
                                // skipped, and a second brings it to 0 and is applied.
                                // lastScrollTop stays put on a skip, so the applied delta spans
                                // both moves.
                                scrollDirection += scrollDelta > 0 ? 1 : -1;

                                if(scrollDirection < -2) scrollDirection = -2;
                                if(scrollDirection > 2) scrollDirection = 2;

                                // ignore movement against the settled scroll direction
                                if((scrollDirection <= 0 || scrollDelta >= 0) &&
                                        (scrollDirection >= 0 || scrollDelta <= 0)) {
                                    int nextOffset = slidingTabsOffset + scrollDelta;

                                    // The offset is clamped to 0..topHeight; with topHeight 120,
                                    // offset 100 plus delta 40 gives 140, which becomes 120.
                                    if(nextOffset > 0 && nextOffset < MainFragment.topHeight) {
                                        slidingTabsOffset = nextOffset;
                                    } else {
                                        if (nextOffset <= 0) {
                                            slidingTabsOffset = 0;
                                        } else {
                                            slidingTabsOffset = MainFragment.topHeight;
                                        }
                                    }

                                    // Cancelling a running settle animation stops it from
                                    // overriding the direct setY below.
                                    if (slidingTabsAnimator != null) {
                                        slidingTabsAnimator.cancel();
                                    }

                                    if(offsetListener != null) {
                                        offsetListener.onOffset(slidingTabsOffset);
                                    }

                                    slidingTabsView.setY(slidingTabsOffset - MainFragment.topHeight);

                                    currentPageView.findViewById(R.id.layFabNewSig)
                                            .setY(slidingTabsOffset - MainFragment.topHeight +
                                                    slidingTabsView.getHeight() + 15);

                                    lastScrollTop = scrollTop;
                                }
                            }

                            // Being on the top row in two consecutive events clears the new-signal
                            // count, and the badge shows only while the count is positive.
                            if(lastFirstVisible == 0 && firstVisibleItem == 0) {
                                newSignalCount = 0;
                            }

                            currentPageView.findViewById(R.id.layFabNewSig).setVisibility(newSignalCount <= 0 ? View.INVISIBLE : View.VISIBLE);
                        }

                        lastFirstVisible = firstVisibleItem;
                    }
                });
            }

            editFilter.setOnClickListener(new FilterClickListener(this));

            // Initial rows come from the local database for this page's symbol and the current
            // type's selected symbols, using the literal arguments 30, 0 and Long.MAX_VALUE.
            List<SignalModel> signals =
                    database.getSignals(
                            signalType == NavigationItem.TechnicalAnalysis ?
                                    "TechnicalAnalysis" :
                                    "TradingSignal",
                            pageSymbols.get(position),
                            signalType == NavigationItem.TechnicalAnalysis ? symbolsFilterTechnical : symbolsFilterTrading,
                            30, 0, Long.MAX_VALUE);

            SignalAdapter adapter =
                    new SignalAdapter(
                            getActivity(), signals,
                            signalType == NavigationItem.TechnicalAnalysis ?
                                    "TechnicalAnalysis" :
                                    "TradingSignal",
                            pageSymbols.get(position),
                            signalType == NavigationItem.TechnicalAnalysis ? symbolsFilterTechnical : symbolsFilterTrading);

            // Shows the lock prompt for the clicked signal; in two-pane mode the row is still
            // checked and remembered for this page, and sharing is hidden.
            adapter.clickListener = new SignalAdapter.OnSignalClickListener() {
                @Override
                public void onSignalClick(SignalModel signalModel, int number, boolean notifForbidden) {
                    if(detailLayout != null) {
                        listView.setItemChecked(number, true);
                        selectedSignalIds.put(getPageTitle(position), signalModel.getId());
                        shareButton.setVisibility(View.GONE);
                    }

                    showAccessDialog(signalModel, notifForbidden);
                }

                @Override
                public void onSignalSelected(SignalModel signalModel, int number) {
                    // In two-pane mode the row is checked, the detail frame replaces the
                    // login/upgrade text and the signal is remembered for this page.
                    if(detailLayout != null) {
                        listView.setItemChecked(number, true);
                        loginUpgradeText.setVisibility(View.GONE);
                        detailFrame.setVisibility(View.VISIBLE);
                        selectedSignalIds.put(getPageTitle(position), signalModel.getId());
                        shareButton.setVisibility(View.VISIBLE);
                    }
                    openSignal(signalModel);
                }
            };

            listView.setAdapter(adapter);
            // Registering the list lets getListView and refreshPage find it; a refresh requested
            // before the list existed runs now, once.
            listViews.put(position, (ListView) view.findViewById(R.id.lstContent));

            if(pendingPosition == position) {
                refreshPage(position);
                pendingPosition = -1;
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removing the entry makes getListView return null for pages the pager has dropped.
            listViews.remove(position);
            System.out.println("destroy " + position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The shown page's view, used to reach its new-signal badge.
            currentPageView = (View) object;
        }

        public ListView getListView(int position) {
            return listViews.get(position);
        }

        /**
         * Refreshes one symbol page; a page with no list, such as the filter page, is skipped.
         * When loadAccessLevels returns fewer than 30, a fetch of the first pageSize signals runs.
         * Otherwise the page is synced from the adapter's oldest signal time.
         */
        public void refreshPage(int position) {
            final ListView listView = listViews.get(position);

            if(listView == null) return;

            SignalAdapter adapter = (SignalAdapter) listView.getAdapter();

            if (adapter.loadAccessLevels() < 30) {
                // A zero result hides the select-categories hint and shows either try-again when
                // offline, ending the refresh, or the loading view. A result from 1 to 29 shows
                // the load-more state instead.
                if (adapter.loadAccessLevels() == 0) {
                    View currentTab = rootView.findViewWithTag("pagerItem" + position);
                    currentTab.findViewById(R.id.txtSelectCats).setVisibility(View.GONE);
                    if (!connectionChecker.isConnected()) {
                        currentTab.findViewById(R.id.layTryAgain).setVisibility(View.VISIBLE);
                        return;
                    }
                    else {
                        currentTab.findViewById(R.id.layLoading).setVisibility(View.VISIBLE);
                    }
                }
                else {
                    adapter.setLoadMoreState(true, true);
                }

                final String type =
                        signalType == NavigationItem.TechnicalAnalysis ?
                                "TechnicalAnalysis" :
                                "TradingSignal";

                // SignalsPageCallback receives the fetched signals together with this position and
                // type.
                new SignalFetcher(getActivity()).fetchSignals(type, pageSymbols.get(position), 0, pageSize,
                        new SignalsPageCallback(this, position, type));
            } else {
                if(listView.getAdapter() == null) return;
                SignalFetcher signalFetcher = new SignalFetcher(getActivity());

                String type =
                        signalType == NavigationItem.TechnicalAnalysis ?
                                "TechnicalAnalysis" :
                                "TradingSignal";
                signalFetcher.syncSignals(
                        type,
                        pageSymbols.get(position),
                        ((SignalAdapter) listView.getAdapter()).getOldestSignalTime(),
                        new SignalFetcher.SignalsCallback() {
                            @Override
                            public void onSignals(final List<SignalModel> signals) {
                                // Results are dropped if the fragment is detached or another page
                                // is now selected; otherwise the list reloads on the UI thread.
                                if (getActivity() == null) return;

                                if(pendingPage == position) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (signals != null) {
                                                ((SignalAdapter) listView.getAdapter()).reloadSignals();
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        }

        /**
         * Reloads every live symbol page and raises bulkRefreshing for about 100 ms, during which
         * onScroll returns early; the timer's ticks are ignored and only onFinish clears the flag.
         */
        public void refreshAll() {
            bulkRefreshing = true;

            for(ListView listView : listViews.values()) {
                ((SignalAdapter) listView.getAdapter()).reloadSignals();
            }

            new CountDownTimer(100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    bulkRefreshing = false;
                }
            }.start();
        }
    }

    /**
     * Receives the tab strip's visible offset, from 0 to topHeight, or -1 when scroll tracking
     * starts on a page with an unknown offset.
     */
    public interface OffsetListener {
        void onOffset(int offset);
    }
}
