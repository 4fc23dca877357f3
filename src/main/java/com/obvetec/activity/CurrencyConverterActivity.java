/*
 * Hosts the currency converter fragment in the shared detail layout and refreshes a bottom banner
 * ad on a timer. Back and Up both ask the fragment to close its currency list first, and only
 * leave the screen when no list was open. Each onResume builds two timers. The short one loads the
 * first ad and then starts a one-minute timer, which loads an ad and restarts itself. onPause
 * cancels both, so ads are requested only while the screen is in front.
 */
package com.obvetec.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.listener.CurrencyAdCallback;
import app.review.ui.CurrencyFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.services.ApplicationLoader;

public class CurrencyConverterActivity extends AppCompatActivity {

    /**
     * Back first closes the fragment's open currency list.
     */
    @Override public void onBackPressed() {
        // hideCurrencyList returns true when it closed the list, and that consumes the press.
        if (!converterFragment.hideCurrencyList()) {
            super.onBackPressed();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        setTitle(getString(R.string.CurrencyConverter));
        converterFragment = new CurrencyFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Using replace rather than add swaps out any fragment already in frameMain instead of
        // stacking the new one on top of it.
        ft.replace(R.id.frameMain, converterFragment);
        ft.commit();

        adsLayout = findViewById(R.id.layAds);
        adsImage = findViewById(R.id.imgAds);
    }

    public View adsLayout;
    public ImageView adsImage;
    public CountDownTimer refreshTimer;
    private CountDownTimer counterInitialize;
    /**
     * This is set in onCreate and read by both back handlers, which assume it is not null.
     */
    public CurrencyFragment converterFragment;

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is always consumed, even when closing the currency list blocks finish(), so it
            // never falls through to super.
            if (!converterFragment.hideCurrencyList()){
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPause() {
        super.onPause();
        // Both timers are created in onResume, which runs before every onPause, so neither is null
        // here.
        refreshTimer.cancel();
        counterInitialize.cancel();
    }

    @Override public void onResume() {
        super.onResume();

        // The interval is longer than the 60-second duration and onTick is empty, so this acts as
        // a single delay whose onFinish does the work.
        refreshTimer = new CountDownTimer(1000 * 60, 1000 * 61) {

            @Override public void onFinish() {
                AppHelpers.requestAd(new CurrencyAdCallback(CurrencyConverterActivity.this), BannerPosition.BOTTOM, CurrencyConverterActivity.this);
                // Calling cancel and then start restarts the countdown from the full minute, which
                // turns the one-shot timer into a repeating one.
                CurrencyConverterActivity.this.refreshTimer.cancel();
                CurrencyConverterActivity.this.refreshTimer.start();
            }

            @Override public void onTick(long l) {

            }
        };

        // For example, after a resume at 0 s the ad requests come at 1.3 s, 61.3 s, 121.3 s and so
        // on until onPause.
        counterInitialize = new CountDownTimer(1000 + 300, 1001 + 300) {

            @Override public void onFinish() {
                AppHelpers.requestAd(new CurrencyAdCallback(CurrencyConverterActivity.this), BannerPosition.BOTTOM, CurrencyConverterActivity.this);
                refreshTimer.start();
            }

            @Override public void onTick(long l) {
            }
        };
        counterInitialize.start();
    }
}
