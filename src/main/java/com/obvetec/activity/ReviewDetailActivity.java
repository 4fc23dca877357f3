package com.obvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import app.listener.ReviewDetailAdListener;
import app.review.ui.DetailFragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.model.template.Review;
import com.obvetec.services.ApplicationLoader;

/**
 * Hosts DetailFragment for one review passed in the intent and repeats the AppHelpers.requestAd banner call while
 * the screen is in the foreground.
 */
public class ReviewDetailActivity extends AppCompatActivity {

    public View adsLayout;
    public ImageView adsImage;

    public CountDownTimer adTimer;
    private CountDownTimer starterTimer;

    public final static int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signal_detail);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Callers must put a "review" extra, because getFocusKeyWord is called on it below without
        // a null check.
        Review review = (Review) intent.getSerializableExtra("review");

        // Defaults to true when the caller omits the flag.
        boolean isBroker = intent.getBooleanExtra("isBroker", true);

        setTitle(review.getFocusKeyWord());

        adsLayout = findViewById(R.id.layAds);
        adsImage = (ImageView) findViewById(R.id.imgAds);

        // Both values are forwarded to the fragment under the same keys they arrived with.
        Bundle bundle = new Bundle();
        bundle.putSerializable("review", review);
        bundle.putBoolean("isBroker", isBroker);

        Fragment reviewDetailFragment = new DetailFragment();
        reviewDetailFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.frameMain, reviewDetailFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // adTimer and starterTimer are created in onResume, which always runs before onPause, so
        // they are non-null here.
        adTimer.cancel();
        starterTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The interval is longer than the duration, so this acts as a single 60 s delay.
        // Cancelling and restarting it in onFinish repeats the AppHelpers.requestAd call every minute until
        // onPause.
        adTimer = new CountDownTimer(1000 * 60 , 1000 * 61) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                AppHelpers.requestAd(new ReviewDetailAdListener(ReviewDetailActivity.this),
                        BannerPosition.BOTTOM,
                        ReviewDetailActivity.this);
                adTimer.cancel();
                adTimer.start();
            }
        };

        // The first call comes 1.3 s after resume, and its onFinish then starts the 60 s cycle.
        // This timer is kept in starterTimer.
        starterTimer = new CountDownTimer(1300, 1301) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                AppHelpers.requestAd(new ReviewDetailAdListener(ReviewDetailActivity.this),
                        BannerPosition.BOTTOM,
                        ReviewDetailActivity.this);
                adTimer.start();
            }
        }.start();
    }
}
