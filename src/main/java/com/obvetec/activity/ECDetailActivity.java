/*
 * Shows one economic calendar event in a detail fragment and refreshes a bottom banner ad on a
 * timer. The event arrives as a serializable Row under "row" in the starting intent. Its name
 * becomes the title, and the same object is passed to the fragment under the same key. onResume
 * and onPause drive the ad timers the same way as the converter screen: a 1.3-second start delay,
 * then one request per minute until the screen is paused.
 */
package com.obvetec.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listener.EcAdCallback;
import app.review.ui.EconomicCalendarDetailFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.model.economicCalendar.Row;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.services.ApplicationLoader;

public class ECDetailActivity extends AppCompatActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The starting intent must carry this extra, because the title is read from it straight
        // away.
        Row event = (Row) getIntent().getSerializableExtra("row");

        setTitle(event.getEvent());

        adsLayout = findViewById(R.id.layAds);
        adsImage = findViewById(R.id.imgAds);

        Bundle bundle = new Bundle();
        bundle.putSerializable("row", event);

        EconomicCalendarDetailFragment ecFragment = new EconomicCalendarDetailFragment();
        ecFragment.setArguments(bundle);

        // On recreation the framework fragment manager restores the earlier fragment. Adding only
        // on a first start keeps a second copy out of frameMain.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frameMain, ecFragment, "data").commit();
        }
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
        refreshTimer.cancel();
        counterInitialize.cancel();
    }

    @Override public void onResume() {
        super.onResume();

        // Restarting itself in onFinish makes this a repeating one-minute timer; its onTick is
        // empty.
        refreshTimer = new CountDownTimer(1000 * 60, 1000 * 61) {

            @Override public void onFinish() {
                AppHelpers.requestAd(new EcAdCallback(ECDetailActivity.this), BannerPosition.BOTTOM, ECDetailActivity.this);
                ECDetailActivity.this.refreshTimer.cancel();
                ECDetailActivity.this.refreshTimer.start();
            }

            @Override public void onTick(long l) {

            }
        };

        // Fires once after 1.3 s for the first ad, then hands over to refreshTimer.
        counterInitialize = new CountDownTimer(1000 + 300, 1001 + 300) {

            @Override public void onFinish() {

                AppHelpers.requestAd(new EcAdCallback(ECDetailActivity.this), BannerPosition.BOTTOM, ECDetailActivity.this);
                refreshTimer.start();
            }

            @Override public void onTick(long l) {
            }
        };
        counterInitialize.start();
    }

}
