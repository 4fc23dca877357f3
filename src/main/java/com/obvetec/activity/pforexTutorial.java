/*
 * Presents the tutorial, an EducationFragment opened with "isTutorial" set, and runs bottom banner
 * requests while the screen is in the foreground. setAdsVisible is the single switch. With true it
 * resets everything, then starts an 800 ms delay timer whose onFinish requests a banner and starts
 * the repeating one-minute timer. With false it cancels both timers, hides the banner area and
 * removes the padding. onResume and onPause call this switch, and a launchMain extra makes leaving
 * the screen open MainActivity first.
 */
package com.obvetec.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.listener.TutorialAdListener;
import app.review.ui.EducationFragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvetec.R;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.services.ApplicationLoader;

public class pforexTutorial extends AppCompatActivity {

    public View adsLayout;
    public ImageView adsImage;

    public CountDownTimer adRepeatTimer, adDelayTimer;

    public final static int DEFAULT_VALUE = 0;

    /**
     * Read from the "launchMain" intent extra, default false; when true, Up or Back starts
     * MainActivity before this screen closes.
     */
    public boolean launchMain;

    public FrameLayout mainFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        FirebaseAnalytics.getInstance(this);

        launchMain = getIntent().getBooleanExtra("launchMain", false);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mainFrame = (FrameLayout) findViewById(R.id.frameMain);

        adsLayout = findViewById(R.id.layAds);
        adsImage = (ImageView) findViewById(R.id.imgAds);

        Fragment educationFragment = new EducationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTutorial", true);
        educationFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.frameMain, educationFragment);
        fragmentTransaction.commit();

        // The duration is 60 s and the interval 61 s, so no tick comes before onFinish, which
        // requests a banner and restarts the same timer for a request every minute.
        adRepeatTimer = new CountDownTimer(1000 * 60, 1000 * 61) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppHelpers.requestAd(new TutorialAdListener(pforexTutorial.this),
                        BannerPosition.BOTTOM,
                        pforexTutorial.this);
                adRepeatTimer.cancel();
                adRepeatTimer.start();
            }
        };

        // One-shot 800 ms delay before the first AppHelpers.requestAd call, after which the one-minute cycle
        // starts.
        adDelayTimer = new CountDownTimer(800, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppHelpers.requestAd(new TutorialAdListener(pforexTutorial.this),
                        BannerPosition.BOTTOM,
                        pforexTutorial.this);
                adRepeatTimer.start();
            }
        };
    }

    public final void setAdsVisible(boolean isVisible) {
        if (isVisible) {
            // Resetting first cancels any running timers, so calling this with true twice never
            // leaves two cycles running.
            setAdsVisible(false);

            adDelayTimer.start();

            // The content frame is padded by the banner area's current height so the banner does
            // not cover the bottom of the fragment.
            mainFrame.setPadding(0, 0, 0, adsLayout.getHeight());
        } else {
            adDelayTimer.cancel();
            adRepeatTimer.cancel();

            adsLayout.setVisibility(View.INVISIBLE);

            // Pins the banner area to the bottom of its parent; the cast requires that parent to
            // be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adsLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adsLayout.setLayoutParams(params);

            mainFrame.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            if (launchMain) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Works like the Up button: with launchMain set, MainActivity is started before the
        // default back handling closes this screen.
        if (launchMain) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        setAdsVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdsVisible(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the timers are cancelled and the padding cleared, then one
        // banner is requested at once. The one-minute cycle restarts only on the next
        // setAdsVisible(true), such as in onResume.
        setAdsVisible(false);

        AppHelpers.requestAd(new TutorialAdListener(pforexTutorial.this),
                BannerPosition.BOTTOM,
                pforexTutorial.this);
    }
}
