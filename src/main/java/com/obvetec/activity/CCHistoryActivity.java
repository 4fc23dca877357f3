/*
 * Shows the rate history of one currency pair as a drawn line, with a row of interval tabs and a
 * list of related signals. onCreate reads the two Currency extras, builds one tab per
 * HistoryInterval, starts the first history load and sends a single "related" request, whose reply
 * goes to RelatedSignalsCallback. Each history load bolds the selected tab, clears the chart and
 * posts a "history" request. Its reply is parsed into a list of rates that drawHistory turns into
 * a Path on a fresh bitmap. The interval field is shared by the tab clicks and the reply handler,
 * which uses it to drop stale replies.
 */
package com.obvetec.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listener.RelatedSignalsCallback;
import app.network.ApiCall;
import app.network.ApiRequest;

import app.util.AppHelpers;

import com.obvetec.R;
import com.obvetec.model.currencyConverter.Currency;
import com.obvetec.model.currencyConverter.HistoryInterval;
import com.obvetec.services.ApplicationLoader;
import com.yariksoffice.lingver.Lingver;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Rate history of one currency against another ("fromCurrency" and "toCurrency" extras), drawn as
 * a line for the chosen HistoryInterval, with the related signals below it.
 */
public class CCHistoryActivity extends AppCompatActivity {

    /**
     * Both come from the intent extras and must be present, since onCreate calls getCurrency on
     * them directly and a missing extra throws a NullPointerException there.
     */
    public Currency fromCurrency, toCurrency;
    /**
     * Changed only by tab clicks; the history reply compares against it to tell whether it is
     * still wanted.
     */
    public HistoryInterval interval = HistoryInterval.D1;
    public LinearLayout intervalsLayout;
    public ImageView chartImage;
    public View chartProgress;
    /** Shown until RelatedSignalsCallback has the related signals. */
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the resources loaded for this screen
        // already use ApplicationLoader.language.
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_history);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        fromCurrency = (Currency) getIntent().getSerializableExtra("fromCurrency");
        toCurrency = (Currency) getIntent().getSerializableExtra("toCurrency");
        // Gives a title such as "EUR/USD" from the two currency codes.
        setTitle(fromCurrency.getCurrency() + "/" + toCurrency.getCurrency());

        intervalsLayout = (LinearLayout) findViewById(R.id.layIntervals);
        chartImage = (ImageView) findViewById(R.id.imgChart);
        chartProgress = findViewById(R.id.progChart);
        loadingView = findViewById(R.id.layLoading);

        // One tab per interval; the tab's tag is its interval.
        View.OnClickListener intervalClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interval = (HistoryInterval) v.getTag();
                loadHistory();
            }
        };
        for (HistoryInterval item : HistoryInterval.values()) {
            TextView tab = new TextView(this);
            tab.setText(item.name());
            tab.setTag(item);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            tab.setOnClickListener(intervalClick);
            // Zero width with weight 1 splits the row evenly among all the tabs.
            intervalsLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        // The first load uses the default interval, D1.
        loadHistory();

        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = ApplicationLoader.ccAddress + "related";
        request.params.put("from", fromCurrency.getCurrency());
        request.params.put("to", toCurrency.getCurrency());
        // Related signals depend only on the pair, not the interval, so this request is sent once
        // and not repeated on tab changes.
        new ApiCall(this, request, new RelatedSignalsCallback(this)).execute();
    }

    /**
     * Asks for the rates of the selected interval: a JSON array of {"time": ms, "rate": number},
     * oldest first. Anything else leaves the chart empty.
     */
    public final void loadHistory() {
        for (int i = 0; i < intervalsLayout.getChildCount(); i++) {
            TextView tab = (TextView) intervalsLayout.getChildAt(i);
            // Reference comparison is enough here, because each enum constant is a single
            // instance.
            tab.setTypeface(tab.getTag() == interval ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        chartProgress.setVisibility(View.VISIBLE);
        chartImage.setImageBitmap(null);

        // Captures the interval at request time, so the callback can drop its reply if another tab
        // was picked meanwhile.
        final HistoryInterval requested = interval;
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = ApplicationLoader.ccAddress + "history";
        request.params.put("from", fromCurrency.getCurrency());
        request.params.put("to", toCurrency.getCurrency());
        request.params.put("interval", requested.name());
        new ApiCall(this, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int responseCode, String response) {
                // A reply for an interval that is no longer selected is dropped.
                if (requested != interval || isFinishing())
                    return;
                chartProgress.setVisibility(View.GONE);
                // A failed request hides the progress view but leaves the chart blank.
                if (responseCode != 200)
                    return;
                List<Double> rates = new ArrayList<>();
                try {
                    JSONArray points = new JSONArray(response);
                    for (int i = 0; i < points.length(); i++)
                        rates.add(points.getJSONObject(i).getDouble("rate"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                drawHistory(rates);
            }
        }).execute();
    }

    /**
     * Draws the rates left to right, scaled so the lowest touches the bottom and the highest the
     * top. Fewer than two rates draw nothing.
     */
    public final void drawHistory(List<Double> rates) {
        if (rates.size() < 2)
            return;
        // Before layout the view measures 0, so a 600 by 300 bitmap is used instead.
        int width = chartImage.getWidth() > 0 ? chartImage.getWidth() : 600;
        int height = chartImage.getHeight() > 0 ? chartImage.getHeight() : 300;
        double min = rates.get(0), max = rates.get(0);
        for (double rate : rates) {
            min = Math.min(min, rate);
            max = Math.max(max, rate);
        }
        Path path = new Path();
        for (int i = 0; i < rates.size(); i++) {
            // Spreads the points evenly across the width: with 5 rates and width 600, point 2
            // lands at 2 * 599 / 4 = 299.5.
            float x = (float) i * (width - 1) / (rates.size() - 1);
            // Canvas y grows downward, so the distance from max is used. With min 1.0, max 1.2 and
            // height 300, a rate of 1.1 gives 0.1 / 0.2 * 299 = 149.5. A flat series is drawn at
            // mid-height, which also avoids dividing by zero.
            float y = max == min ? height / 2f : (float) ((max - rates.get(i)) / (max - min) * (height - 1));
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFF1E88E5);
        // A new bitmap is made on every draw and replaces the previous one in the view.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, paint);
        chartImage.setImageBitmap(bitmap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
