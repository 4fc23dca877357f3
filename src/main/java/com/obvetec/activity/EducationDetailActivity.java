/*
 * Shows one education article in a detail fragment with a timed bottom banner ad. The article is a
 * serializable Education read from the intent under "education". Its title labels the screen, and
 * the object is passed to the fragment under the same key. Each onResume builds the ad timers and
 * each onPause cancels them. That gives a first request after 1.3 seconds and then one per minute
 * while the screen is in front.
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

import app.listener.EducationAdCallback;
import app.review.ui.EducationDetailFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.model.template.Education;
import com.obvetec.services.ApplicationLoader;

public class EducationDetailActivity extends AppCompatActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The starting intent must supply this extra, because getTitle is called on it at once.
        Education education = (Education) getIntent().getSerializableExtra("education");
        setTitle(education.getTitle());

        adsLayout = findViewById(R.id.layAds);
        adsImage = findViewById(R.id.imgAds);

        Bundle eduArgs = new Bundle();
        eduArgs.putSerializable("education", education);

        EducationDetailFragment educationDetailFragment = new EducationDetailFragment();
        educationDetailFragment.setArguments(eduArgs);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // operation 1 adds the fragment under the "data" tag
        if (fm.findFragmentByTag("data") == null) {
            ft.add(R.id.frameMain, educationDetailFragment, "data");
        }
        ft.commit();

    }

    public View adsLayout;
    public ImageView adsImage;
    public CountDownTimer refreshTimer;
    private CountDownTimer counterInitialize;

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPause() {
        super.onPause();
        // onResume runs before every onPause, so both timers exist here, and the order of the two
        // cancels does not matter.
        counterInitialize.cancel();
        refreshTimer.cancel();
    }

    @Override public void onResume() {
        super.onResume();

        // The interval is longer than the duration and onTick is empty, so only onFinish acts: it
        // requests an ad and restarts this timer for another minute.
        refreshTimer = new CountDownTimer(1000 * 60, 1000 * 61) {

            @Override public void onFinish() {
                AppHelpers.requestAd(new EducationAdCallback(EducationDetailActivity.this), BannerPosition.BOTTOM, EducationDetailActivity.this);
                EducationDetailActivity.this.refreshTimer.cancel();
                EducationDetailActivity.this.refreshTimer.start();
            }

            @Override public void onTick(long l) {

            }
        };

        // For example, after a resume at 0 s, ads are requested at 1.3 s, 61.3 s and 121.3 s until
        // the next onPause.
        counterInitialize = new CountDownTimer(1000 + 300, 1001 + 300) {
            @Override public void onFinish() {
                AppHelpers.requestAd(new EducationAdCallback(EducationDetailActivity.this), BannerPosition.BOTTOM, EducationDetailActivity.this);
                refreshTimer.start();

            }
            @Override public void onTick(long l) {
            }
        };
        counterInitialize.start();
    }

}
