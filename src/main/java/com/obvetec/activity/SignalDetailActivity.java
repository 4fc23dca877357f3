/*
 * Shows the detail of one signal in a SignalDetailFragment and keeps a bottom banner refreshed
 * while the screen is in the foreground. The signal object and its id come from the intent and are
 * passed to the fragment unchanged. onResume builds two timers, a short starter and a one-minute
 * repeater, and onPause cancels both, so banner requests happen only between resume and pause.
 */
package com.obvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import app.listener.SignalDetailAdListener;
import app.review.ui.SignalDetailFragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.model.SignalModel;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.services.ApplicationLoader;

public class SignalDetailActivity extends AppCompatActivity {

    public View adsLayout;
    public ImageView adsImage;

    public CountDownTimer adTimer;

    private CountDownTimer startTimer;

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

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        Bundle bundle;

        Intent intent = getIntent();
        // The signal extra may be absent; the id extra is still forwarded, and in that case the
        // title is left unchanged.
        SignalModel signal = (SignalModel) intent.getSerializableExtra("signal");
        String signalId = intent.getStringExtra("signalId");

        if (signal != null)
            setTitle(signal.getTitle());

        adsLayout = findViewById(R.id.layAds);
        adsImage = (ImageView) findViewById(R.id.imgAds);

        bundle = new Bundle();
        bundle.putSerializable("signal", signal);
        bundle.putString("signalId", signalId);

        // A new fragment is built on every create but added only when there is no saved state.
        // After recreation the fragment manager restores the one already tagged "data", and adding
        // again would stack a second copy.
        Fragment reviewDetailFragment = new SignalDetailFragment();
        reviewDetailFragment.setArguments(bundle);

        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.frameMain, reviewDetailFragment, "data");
            fragmentTransaction.commit();
        }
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

        // Both timers are built in onResume, which always runs before onPause, so neither is null
        // here; cancelling them stops further banner requests while paused.
        adTimer.cancel();
        startTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Duration 60 s with a 61 s interval, so no tick comes before onFinish. Cancelling and
        // starting again there repeats the AppHelpers.requestAd call every minute.
        adTimer = new CountDownTimer(1000 * 60 , 1000 * 61) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppHelpers.requestAd(new SignalDetailAdListener(
                                SignalDetailActivity.this),
                        BannerPosition.BOTTOM,
                        SignalDetailActivity.this);
                // Restarting the same timer from its own onFinish gives a request every 60 s; each
                // resume replaces it with a fresh timer.
                adTimer.cancel();
                adTimer.start();
            }
        };

        // The first banner is requested 1.3 s after resume. Because the interval is longer than
        // the duration, no tick comes first, and onFinish then hands over to the one-minute
        // adTimer.
        startTimer = new CountDownTimer(1300, 1301) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppHelpers.requestAd(new SignalDetailAdListener(
                                SignalDetailActivity.this),
                        BannerPosition.BOTTOM,
                        SignalDetailActivity.this);
                adTimer.start();
            }
        }.start();
    }
}
