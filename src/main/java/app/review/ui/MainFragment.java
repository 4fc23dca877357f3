package app.review.ui;

import app.util.AppHelpers;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obvetec.R;
import com.obvetec.activity.MainActivity;
import com.obvetec.customView.SizeAwareFrameLayout;
import com.obvetec.model.enums.BannerPosition;

import app.model2.NavigationItem;

/**
 * The main screen: a top bar with the five section buttons over the current section's fragment,
 * and a bottom banner that is refreshed every minute while it shows.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    /** The sections the top bar switches between; Signals and Trading host a SignalListFragment. */
    public enum Section {Signals, Trading, Training, EconomicCalendar, TradingTools}

    /** Set when the content must be rebuilt on the next resume (plan or filter change). */
    public static boolean refreshPending;
    /** True between onResume and onPause. */
    public static boolean isActive;
    /** Height in px of topView, or -1 while unknown. */
    public static int topHeight = -1;

    public View topView;
    public ViewPropertyAnimator topAnimator;
    public View contentLayout;
    public View adLayout;
    public ImageView adImage;
    public CountDownTimer adTimer;

    public Fragment currentFragment;
    public Section currentSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ((SizeAwareFrameLayout) view).setOnLayoutSizeChangedListener(new LayoutListener(this));

        topView = view.findViewById(R.id.fragment_main_top);
        contentLayout = view.findViewById(R.id.fragment_main_content);
        adLayout = view.findViewById(R.id.layAds);
        adImage = (ImageView) view.findViewById(R.id.imgAds);

        view.findViewById(R.id.fragment_main_technical_analysis_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_main_signals_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_main_training_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_main_ec_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_main_tt_button).setOnClickListener(this);

        // Each finished minute asks for the next banner; AdBinder restarts the timer when one
        // arrives.
        adTimer = new CountDownTimer(60 * 1000, 61 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                requestAd();
            }
        };

        // rootID 1002 opens the trading signals and 1004 the training; anything else the
        // technical analysis.
        int rootID = getArguments() == null ? 0 : getArguments().getInt("rootID", 0);
        showSection(rootID == 1002 ? Section.Trading : rootID == 1004 ? Section.Training : Section.Signals);
        return view;
    }

    /**
     * The five section buttons (MainActivity replays drawer taps through here too).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_main_technical_analysis_button)
            showSection(Section.Signals);
        else if (id == R.id.fragment_main_signals_button)
            showSection(Section.Trading);
        else if (id == R.id.fragment_main_training_button)
            showSection(Section.Training);
        else if (id == R.id.fragment_main_ec_button)
            showSection(Section.EconomicCalendar);
        else if (id == R.id.fragment_main_tt_button)
            showSection(Section.TradingTools);
    }

    /**
     * Puts a new fragment for the section into the content frame and titles the screen after it.
     */
    private void showSection(Section section) {
        Fragment fragment;
        int titleId;
        switch (section) {
            case Signals:
            case Trading:
                SignalListFragment signalList = new SignalListFragment();
                signalList.signalType = section == Section.Signals ? NavigationItem.TechnicalAnalysis : NavigationItem.Signals;
                // The tab strip reports how much of it shows (0 to topHeight, -1 while unknown);
                // the top bar slides with it.
                signalList.offsetListener = new SignalListFragment.OffsetListener() {
                    @Override
                    public void onOffset(int offset) {
                        if (topHeight == -1)
                            topHeight = topView.getHeight();
                        if (offset == -1)
                            offset = topHeight;
                        topView.setY(offset - topHeight);
                    }
                };
                fragment = signalList;
                titleId = section == Section.Signals ? R.string.Technical_Analysis : R.string.Signals;
                break;
            case Training:
                EducationFragment education = new EducationFragment();
                education.collapseCallback = new CollapseListener(this);
                fragment = education;
                titleId = R.string.Training;
                break;
            case EconomicCalendar:
                fragment = new EconomicCalendarFragment();
                titleId = R.string.Economic_Calendar_Abr;
                break;
            default:
                fragment = new TradingToolsFragment();
                titleId = R.string.TradingTools;
                break;
        }
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setTitle(getString(titleId));
        if (topAnimator != null)
            topAnimator.cancel();
        topView.setY(0);
        currentSection = section;
        currentFragment = fragment;
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_main_content, fragment).commit();
    }

    /**
     * Rebuilds the current section at once, so it reads the user's plan and filters again.
     */
    public void refreshContent() {
        if (currentSection != null && topView != null)
            showSection(currentSection);
    }

    /**
     * Showing starts the banner cycle (the first banner is asked for at once); hiding stops it and
     * hides the banner.
     */
    public void setAdsVisible(boolean visible) {
        if (adTimer == null)
            return;
        adTimer.cancel();
        if (visible) {
            requestAd();
        } else {
            adLayout.setVisibility(View.INVISIBLE);
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }

    private void requestAd() {
        if (getActivity() != null)
            AppHelpers.requestAd(new AdBinder(this), BannerPosition.BOTTOM, getActivity());
    }

    /**
     * The frame grew back (the keyboard closed): the banner comes back when showAds is set.
     */
    public void expand(boolean showAds) {
        setAdsVisible(showAds);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (refreshPending) {
            refreshPending = false;
            refreshContent();
        }
        setAdsVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        setAdsVisible(false);
    }

    /** Gives CollapseTimer the fragment whose banner it hides. */
    public static class TimerOwner {
        public final MainFragment fragment;

        public TimerOwner(MainFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** The root frame's size listener. */
    public static class LayoutListener extends TimerOwner implements SizeAwareFrameLayout.LayoutSizeListener {
        public LayoutListener(MainFragment fragment) {
            super(fragment);
        }

        public MainFragment getFragment() {
            return fragment;
        }
    }

    /** Lets the training section reach the top bar. */
    public static class CollapseListener implements EducationFragment.CollapseCallback {
        public final MainFragment fragment;

        public CollapseListener(MainFragment fragment) {
            this.fragment = fragment;
        }
    }
}
