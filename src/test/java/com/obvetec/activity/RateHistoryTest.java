/*
 * Checks the converter's rate history screen against the server. The test opens the screen from
 * the drawer; then assertDrawn fetches the same history with history(), finds where the first rate
 * lies between the lowest and highest, and compares that with the rows painted in the chart
 * bitmap's leftmost column. Native graphics mode gives the chart real pixels to read.
 */
package com.obvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.R;
import com.obvetec.model.currencyConverter.HistoryInterval;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import app.model.HeaderItem;
import app.review.ui.CurrencyFragment;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateHistoryTest {

    /** The pair's history of the interval as the server gives it, oldest first. */
    private static double[] history(String from, String to, HistoryInterval interval) throws Exception {
        // The form posts the pair and the interval's enum name to the server's history endpoint.
        // Each point of the returned JSON array must carry a "rate", and an empty array gives an
        // empty result.
        Request request = new Request.Builder().url(BackendApp.server.url(BackendServer.CC + "history"))
                .post(new FormBody.Builder().add("from", from).add("to", to).add("interval", interval.name()).build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            JSONArray points = new JSONArray(response.body().string());
            double[] rates = new double[points.length()];
            for (int i = 0; i < rates.length; i++) rates[i] = points.getJSONObject(i).getDouble("rate");
            return rates;
        }
    }

    /** The rows of the chart's first column that the line covers. */
    private static int[] firstColumn(Bitmap chart) {
        // Both values stay -1 when no pixel in column 0 has any alpha; otherwise they are the
        // first and last painted rows, counted from the top.
        int top = -1, bottom = -1;
        for (int y = 0; y < chart.getHeight(); y++) {
            if (Color.alpha(chart.getPixel(0, y)) > 0) {
                if (top < 0) top = y;
                bottom = y;
            }
        }
        return new int[]{top, bottom};
    }

    /** The line starts where the interval's first rate lies between its lowest and highest. */
    private static void assertDrawn(CCHistoryActivity history, HistoryInterval interval) throws Exception {
        assertEquals(interval, history.interval);
        double[] rates = history(history.fromCurrency.getCurrency(), history.toCurrency.getCurrency(), interval);
        // An empty history makes rates[0] throw here.
        double min = rates[0], max = rates[0];
        for (double rate : rates) {
            min = Math.min(min, rate);
            max = Math.max(max, rate);
        }
        Bitmap chart = ((BitmapDrawable) history.chartImage.getDrawable()).getBitmap();
        // Row 0 is the top, so the highest rate maps to row 0 and the lowest to the last row. With
        // max 1.10, min 1.00, a first rate of 1.08 and a 201-row bitmap, start is 0.02 / 0.10 *
        // 200 = 40. If every rate were equal, 0/0 gives NaN and the assertion fails.
        double start = (max - rates[0]) / (max - min) * (chart.getHeight() - 1);
        int[] drawn = firstColumn(chart);
        // The painted span must reach within one row of start and be under 10 rows tall; in the
        // example the top is at most 41, the bottom at least 39, and fewer than 10 rows lie
        // between them.
        assertTrue(interval + " starts at " + start + ", drawn " + drawn[0] + ".." + drawn[1],
                drawn[0] <= start + 1 && drawn[1] >= start - 1 && drawn[1] - drawn[0] < 10);
    }

    @Test
    public void thePairsHistoryIsDrawnForTheIntervalChosen() throws Exception {
        Activity main = Launcher.mainScreen();
        ListView drawer = main.findViewById(R.id.drawer);
        // Drawer id 11 starts the converter.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof HeaderItem && ((HeaderItem) item).count == 11) drawer.performItemClick(null, i, i);
        }
        Activity converterScreen = Launcher.launch(shadowOf(main).getNextStartedActivity());
        CurrencyFragment converter = ((CurrencyConverterActivity) converterScreen).converterFragment;
        converter.amountInput.setText("10");
        // An amount is entered before the chart icon is tapped, which starts the history screen
        // for the converter's pair.
        converterScreen.findViewById(R.id.imgConvertChart).performClick();
        CCHistoryActivity history = (CCHistoryActivity) Launcher.launch(shadowOf(converterScreen).getNextStartedActivity());
        assertEquals("USD/EUR", history.getTitle().toString());

        // a day's history first, then the week's when its tab is tapped
        assertDrawn(history, HistoryInterval.D1);
        // The interval tabs are tagged with their HistoryInterval, so the week's tab is found by
        // its tag.
        history.intervalsLayout.findViewWithTag(HistoryInterval.W1).performClick();
        Launcher.settle();
        assertDrawn(history, HistoryInterval.W1);

        // the newest signals on the pair's currencies
        List<Map<String, Object>> signals = BackendApp.server.signal.related("TradingSignal", "USD", "EUR", 2);
        List<Map<String, Object>> analyses = BackendApp.server.signal.related("TechnicalAnalysis", "USD", "EUR", 2);
        assertEquals(((Map<?, ?>) signals.get(0).get("subType")).get("name"), ((TextView) history.findViewById(R.id.lblTA1)).getText().toString());
        assertEquals(signals.get(1).get("id"), history.findViewById(R.id.imgTA2).getTag());
        assertEquals(((Map<?, ?>) analyses.get(0).get("subType")).get("name"), ((TextView) history.findViewById(R.id.lblTS1)).getText().toString());
        assertEquals(analyses.get(1).get("id"), history.findViewById(R.id.imgTS2).getTag());
        assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.layRelated).getVisibility());
    }
}
