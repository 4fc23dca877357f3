/*
 * Shows two tabs of ReviewListFragment lists, the first created with isBroker true and the second
 * with false, both taking isRebate from the launch Intent, with a bottom banner ad below them. A
 * tab tap swaps the tab's fragment into frameMain, creating each fragment once and reusing it
 * afterwards. Ads run on two timers: a short first delay, then a one-minute cycle that requests an
 * ad and restarts itself. setAdsVisible switches this cycle on and off; it is turned off while a
 * fragment's search is open and restarted on tab change and configuration change.
 */
package com.obvetec.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import app.listener.RebateAdListener;
import app.review.ui.ReviewListFragment;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.services.ApplicationLoader;

import java.util.Random;

public class RebateActivity extends AppCompatActivity {
    public final static int DEFAULT_VALUE = 0;
    /**
     * Starts at 2 so that the simulated tap on the first tab at the end of onCreate passes that
     * tab's already-selected check.
     */
    public int currentTab = 2;

    public TextView forexTab, boTab;
    public boolean isRebate;
    public View adsLayout, mainFrame;
    public ImageView adsImage;
    public CountDownTimer adTimer, initialAdTimer;
    public ReviewListFragment rebateFragment, brokerFragment;
    /**
     * True while the current tab's search is open; it stops onConfigurationChanged from restarting
     * ads during that time.
     */
    public boolean adsHidden = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate);

        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Defaults to true, so an Intent without the extra opens the rebate view; false switches
        // the title to the moving-account title.
        isRebate = getIntent().getBooleanExtra("isRebate", true);
        forexTab = (TextView) findViewById(R.id.txtForex);
        boTab = (TextView) findViewById(R.id.txtBO);
        adsLayout = findViewById(R.id.layAds);
        mainFrame = findViewById(R.id.frameMain);
        adsImage = (ImageView) findViewById(R.id.imgAds);
        this.setTitle(getString(R.string.rebateTitle));
        if (!isRebate)
            this.setTitle(R.string.Moving_Account);

        new Random();
        // Shows the bottom banner again every minute
        adTimer = new CountDownTimer(60 * 1000, 61 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            // Cancelling and then starting the same timer makes a repeating one-minute cycle,
            // which lasts until setAdsVisible(false) or onDestroy cancels it.
            @Override
            public void onFinish() {
                AppHelpers.requestAd(new RebateAdListener(RebateActivity.this), BannerPosition.BOTTOM,RebateActivity.this);
                adTimer.cancel();
                adTimer.start();
            }
        };

        // Makes the first ad request about 1.3 s after ads are switched on, then hands over to the
        // one-minute adTimer.
        initialAdTimer = new CountDownTimer(1300, 1301) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppHelpers.requestAd(new RebateAdListener(RebateActivity.this), BannerPosition.BOTTOM,RebateActivity.this);
                adTimer.start();
            }
        };
        View.OnClickListener onTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown returns at once, so its fragment is not replaced
                // again.
                if (v.getId() == R.id.txtForex) {
                    if (currentTab == 1)
                        return;
                    // Switching tabs resets the search-hidden state, hides the keyboard and
                    // restarts the ad cycle.
                    adsHidden = false;
                    setKeyboardVisible(false);
                    setAdsVisible(true);
                    currentTab = 1;
                    forexTab.setBackgroundResource(R.drawable.left_on);
                    boTab.setBackgroundResource(R.drawable.right_off);
                    forexTab.setTextColor(Color.WHITE);
                    boTab.setTextColor(0xff969696);
                    if (rebateFragment == null) {
                        rebateFragment = new ReviewListFragment();
                        // While this fragment's search is visible, ads are stopped and hidden;
                        // when the search closes they start again.
                        rebateFragment.searchListener = new ReviewListFragment.SearchVisibilityListener() {
                            @Override
                            public void onSearchVisibilityChanged(boolean visible) {
                                adsHidden = visible;
                                setAdsVisible(!adsHidden);
                            }
                        };
                        Bundle b = new Bundle();
                        b.putBoolean("isRebate", isRebate);
                        b.putBoolean("isBroker", true);
                        rebateFragment.setArguments(b);
                    }
                    // The same fragment instance is reused every time this tab is selected again.
                    getFragmentManager().beginTransaction().replace(R.id.frameMain, rebateFragment).commit();
                } else {

                    if (currentTab == 2)
                        return;
                    adsHidden = false;
                    setKeyboardVisible(false);
                    setAdsVisible(true);
                    currentTab = 2;
                    forexTab.setBackgroundResource(R.drawable.left_off);
                    boTab.setBackgroundResource(R.drawable.right_on);
                    forexTab.setTextColor(0xff969696);
                    boTab.setTextColor(Color.WHITE);
                    if (brokerFragment == null) {
                        brokerFragment = new ReviewListFragment();
                        brokerFragment.searchListener = new ReviewListFragment.SearchVisibilityListener() {
                            @Override
                            public void onSearchVisibilityChanged(boolean visible) {
                                adsHidden = visible;
                                setAdsVisible(!adsHidden);
                            }
                        };
                        Bundle b = new Bundle();
                        b.putBoolean("isRebate", isRebate);
                        b.putBoolean("isBroker", false);
                        brokerFragment.setArguments(b);
                    }
                    getFragmentManager().beginTransaction().replace(R.id.frameMain, brokerFragment).commit();
                }
            }

        };


        forexTab.setOnClickListener(onTabClickListener);
        boTab.setOnClickListener(onTabClickListener);
        // Selects the first tab on launch.
        forexTab.callOnClick();
    }

    // Showing restarts the ad timers; hiding stops them and hides the ad area
    public final void setAdsVisible(boolean show) {
        if (show) {
            // Switching on first runs the off branch, so any running timers are cancelled and the
            // ad area is hidden before the initial timer starts; nothing here makes the ad area
            // visible again.
            setAdsVisible(false);
            initialAdTimer.start();
        } else {
            initialAdTimer.cancel();
            adTimer.cancel();
            adsLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) adsLayout.getLayoutParams();
            // Pins the ad area to the bottom of the parent again and removes any padding from the
            // main frame.
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adsLayout.setLayoutParams(p);
            mainFrame.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        // Cancels both timers so that no ad request fires after the activity is gone.
        initialAdTimer.cancel();
        adTimer.cancel();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search in the current tab
        if (currentTab == 1 && rebateFragment.searchLayout.getVisibility() == View.VISIBLE) {
            rebateFragment.closeSearch();
            return;
        }
        // A tab's fragment always exists while that tab is current, because selecting the tab
        // creates it.
        if (currentTab == 2 && brokerFragment.searchLayout.getVisibility() == View.VISIBLE) {
            brokerFragment.closeSearch();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restarts the ad cycle after a configuration change, unless an open search has hidden the
        // ads.
        if (!adsHidden)
            setAdsVisible(true);
    }

    /**
     * Does nothing when no view has focus; the focused view is the target when showing the
     * keyboard, and its window token is used when hiding it.
     */
    public void setKeyboardVisible(boolean visible) {
        View focusedView = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focusedView != null)
            if (visible)
                imm.showSoftInput(focusedView, 0);
            else
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
}
