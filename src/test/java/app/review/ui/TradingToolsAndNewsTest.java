/*
 * Robolectric tests that reach the trading tool pages through the main screen and the news screen
 * through its intent action, then check what they show. The helpers open the tools section, switch
 * tabs and find the right pager page, type into fields and press calculate, always settling the
 * app before the results are read. Figures come from the backend's tools data where that data
 * drives the result, so the tests follow the server instead of fixed rates. The holiday test
 * changes the shared backend holiday list and restores it in a finally block.
 */
package app.review.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.R;
import com.obvetec.activity.News;
import com.obvetec.model.newsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.Map;

import app.adapter.CorrelationAdapter;
import app.adapter.NewsAdapter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ToolsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TradingToolsAndNewsTest {


    /** From the main screen, the trading tools button. */
    private static TradingToolsFragment openTools() {
        // Opens the trading tools section and returns the fragment MainFragment currently shows in
        // content_frame.
        Activity main = Launcher.mainScreen();
        main.findViewById(R.id.fragment_main_tt_button).performClick();
        Launcher.settle();
        MainFragment mainFragment = (MainFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (TradingToolsFragment) mainFragment.currentFragment;
    }

    /** Taps the tab of tool page i and returns the page holding the view id. */
    private static View page(TradingToolsFragment tools, int tab, int viewId) {
        // The page is found by a view it holds, not by the tab index, because the pager's child
        // order need not match its page order.
        tools.tabLayout.tabStrip.getChildAt(tab).performClick();
        Launcher.settle();
        for (int i = 0; i < tools.viewPager.getChildCount(); i++) {
            View child = tools.viewPager.getChildAt(i);
            if (child.findViewById(viewId) != null) return child;
        }
        throw new AssertionError("no page with " + viewId);
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Settling after the click lets results fetched from the backend reach the views.
     */
    private static void calculate(View page) {
        page.findViewById(R.id.btnCalculate).performClick();
        Launcher.settle();
    }

    @Test
    public void pipValueFromTheMainScreenAndARefusedSize() {
        // Tab 0 is the pip value page, preset to EURUSD with a USD account.
        View pip = page(openTools(), 0, R.id.txtPipValue);
        assertEquals("EURUSD", ((Spinner) pip.findViewById(R.id.spinCPair)).getSelectedItem());
        assertEquals("USD", ((Spinner) pip.findViewById(R.id.spinAccCurrency)).getSelectedItem());

        // A lone dot is not a number and gets the general message.
        type(pip, R.id.etxtSize, ".");
        calculate(pip);
        assertEquals("Please enter a valid number.", text(pip, R.id.txtErr));

        type(pip, R.id.etxtSize, "0.05");
        calculate(pip);
        assertEquals(View.VISIBLE, pip.findViewById(R.id.txtErr).getVisibility());
        // 0.05 is below the 0.1 minimum, so the error shows and the result resets to the
        // placeholder.
        assertEquals("Trade size must be between 0.1 and 100000000", text(pip, R.id.txtErr));
        assertEquals("--", text(pip, R.id.txtPipValue));

        type(pip, R.id.etxtSize, "100000");
        calculate(pip);
        // 100000 units of EURUSD at 0.0001 per pip in a USD account give 10.
        assertEquals("10", text(pip, R.id.txtPipValue));
    }

    @Test
    public void marginAndPositionSizeFollowTheRatesAndRefuseARiskOver100() {
        TradingToolsFragment tools = openTools();
        // Tab 2 is the margin page.
        View margin = page(tools, 2, R.id.txtRequiredMargin);
        Spinner symbol = margin.findViewById(R.id.spinCPair);
        symbol.setSelection(1); // GBPUSD: the account currencies are asked again
        Launcher.settle();
        Spinner currency = margin.findViewById(R.id.spinAccCurrency);
        // The account currency list is rebuilt after the pair changes, so EUR is looked up by
        // name.
        currency.setSelection(indexOf(currency, "EUR"));
        ((Spinner) margin.findViewById(R.id.spinLeverage)).setSelection(13); // 1:100
        type(margin, R.id.etxtSize, "100000");
        calculate(margin);
        // 100000 GBP at 1.27 USD, in EUR at 1.08 USD, over 100
        assertEquals("1175.925926", text(margin, R.id.txtRequiredMargin));

        View position = page(tools, 1, R.id.txtPosSize);
        type(position, R.id.etxtSize, "10000");
        type(position, R.id.etxtRisk, "150");
        type(position, R.id.etxtSL, "50");
        calculate(position);
        // A risk of 150 is refused and the risk field is cleared.
        assertEquals("The risk must be 100% or less.", text(position, R.id.txtErr));
        assertEquals("", text(position, R.id.etxtRisk));

        type(position, R.id.etxtRisk, "2");
        calculate(position);
        // 2% of 10000 USD over 50 pips of 0.0001 USD per unit of EURUSD
        assertEquals("200", text(position, R.id.txtAmountAtRisk));
        // 200 / (50 × 0.0001) = 40000 units, which is 0.4 standard lots of 100000, 4 mini lots of
        // 10000 and 40 micro lots of 1000.
        assertEquals("40000", text(position, R.id.txtPosSize));
        assertEquals("0.4", text(position, R.id.txtStdLots));
        assertEquals("4", text(position, R.id.txtMiniLots));
        assertEquals("40", text(position, R.id.txtMicroLots));
    }

    @Test
    public void pivotsFromTheLastBarAndFromAManualBarThatMustBeValid() {
        View pivot = page(openTools(), 3, R.id.txtPP);
        ((Spinner) pivot.findViewById(R.id.spinTF)).setSelection(6); // D1
        // Without manual values the calculation uses bars from the backend.
        calculate(pivot);
        Spinner types = pivot.findViewById(R.id.spinType);
        types.setSelection(indexOf(types, "Classic"));
        Launcher.settle();
        double[] bar = BackendApp.server.tools.bars("EURUSD", 6).get(299);
        // The classic pivot is the mean of the three values at indices 1 to 3 of the bar at index
        // 299, rounded to five decimals like the shown figure.
        double classic = Math.round((bar[1] + bar[2] + bar[3]) / 3 * 1e5) / 1e5;
        assertEquals(classic, Double.parseDouble(text(pivot, R.id.txtPP)), 1e-9);
        // The classic type has no fourth resistance level.
        assertEquals("--", text(pivot, R.id.txtR4));

        ((SwitchCompat) pivot.findViewById(R.id.swManual)).setChecked(true);
        type(pivot, R.id.etxtHigh, "1.2");
        type(pivot, R.id.etxtLow, "1.1");
        type(pivot, R.id.etxtOpen, "1.15");
        type(pivot, R.id.etxtClose, "1.25");
        calculate(pivot);
        // A close of 1.25 lies outside the 1.1 to 1.2 range, so the bar is refused.
        assertEquals("Please enter valid value", text(pivot, R.id.txtErr));

        type(pivot, R.id.etxtClose, "1.18");
        calculate(pivot);
        types.setSelection(indexOf(types, "Classic"));
        Launcher.settle();
        // (1.2 + 1.1 + 1.18) / 3 = 1.16; R1 = 2 × 1.16 − 1.1 = 1.22; S1 = 2 × 1.16 − 1.2 = 1.12.
        assertEquals("1.16", text(pivot, R.id.txtPP));
        assertEquals("1.22", text(pivot, R.id.txtR1));
        assertEquals("1.12", text(pivot, R.id.txtS1));
        types.setSelection(indexOf(types, "Camarilla"));
        Launcher.settle();
        // 1.18 + 0.1 × 1.1 / 2 = 1.235.
        assertEquals("1.235", text(pivot, R.id.txtR4)); // close + range * 1.1 / 2
    }

    /**
     * Position of an offered item by its text; throws when the spinner lacks it.
     */
    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return i;
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void marketSessionsShowWhichMarketsAreOpenNowAndAHolidayClosesOne() {
        // A London holiday dated today in London's own zone, put first in the backend list and
        // removed in the finally block.
        ToolsEndpoints.Holiday holiday = new ToolsEndpoints.Holiday("LONDON", MonthDay.from(LocalDate.now(ZoneId.of("Europe/London"))), "Bank Holiday");
        BackendApp.server.tools.holidays.add(0, holiday);
        try {
            View markets = page(openTools(), 4, R.id.txtLondon);
            assertEquals(View.GONE, markets.findViewById(R.id.loadingMarketHours).getVisibility());
            // The backend's open state for each market at this moment is the reference for the
            // bars.
            Map<String, Map<String, Object>> now = BackendApp.server.tools.markets(Instant.now());
            int[] bars = {R.id.txtTokyo, R.id.txtSydney, R.id.txtLondon, R.id.txtNewYork};
            String[] names = {"TOKYO", "SYDNEY", "LONDON", "NEWYORK"};
            for (int i = 0; i < bars.length; i++) {
                View bar = markets.findViewById(bars[i]);
                assertEquals(names[i], View.VISIBLE, bar.getVisibility());
                // A bar counts as open only when its background is exactly this colour.
                boolean open = ((ColorDrawable) bar.getBackground()).getColor() == 0xFF87D687;
                assertEquals(names[i], now.get(names[i]).get("isOpen"), open);
            }
            // The holiday closes London, and its name shows under the London bar.
            assertFalse((Boolean) now.get("LONDON").get("isOpen"));
            assertEquals(View.VISIBLE, markets.findViewById(R.id.txtLondonH).getVisibility());
            assertEquals("Bank Holiday", text(markets, R.id.txtLondonH));
        } finally {
            BackendApp.server.tools.holidays.remove(holiday);
        }
    }

    @Test
    public void correlationsListTheOtherSymbolsWithAChartOfTheSymbol() throws Exception {
        ListView list = (ListView) page(openTools(), 5, R.id.lstCorrelations);
        CorrelationAdapter adapter = (CorrelationAdapter) list.getAdapter();
        assertEquals("EURUSD", ((Spinner) adapter.headerView.findViewById(R.id.spinCPair)).getSelectedItem());
        adapter.headerView.findViewById(R.id.btnCalculate).performClick();
        Launcher.settle();

        // EURUSD is compared with seven other symbols.
        assertEquals(7, adapter.correlations.size());
        double[] eurusd = BackendApp.server.tools.closes("EURUSD", 3, 10);
        for (int i = 0; i < 7; i++) {
            // Adapter positions 0 and 1 come before the correlation rows, so row i is at position
            // i + 2.
            View row = adapter.getView(i + 2, null, list);
            String symbol = ((TextView) row.findViewById(R.id.txtSymbol)).getText().toString();
            // The expected figure is the Pearson coefficient of the ten closes of both symbols,
            // shown as a rounded percent after the sign; 0.873 gives "%87".
            long percent = Math.round(ToolsEndpoints.pearson(eurusd, BackendApp.server.tools.closes(symbol, 3, 10)) * 100);
            assertEquals(symbol, "%" + percent, ((TextView) row.findViewById(R.id.txtCorrelation)).getText().toString());
            // Rows are sorted from the highest correlation down.
            if (i > 0) assertTrue(adapter.correlations.get(i - 1).getCorrelation() >= adapter.correlations.get(i).getCorrelation());
        }
        // a dollar move shows: the other dollar-quoted pairs follow, the dollar-based ones oppose
        assertTrue(adapter.correlations.get(0).getSymbol2().endsWith("USD"));
        assertTrue(adapter.correlations.get(6).getSymbol2().startsWith("USD"));

        WebView chart = adapter.footerView.findViewById(R.id.wvChart);
        String url = shadowOf(chart).getLastLoadedUrl();
        // The footer chart asks for the same ten M30 candles of EURUSD.
        assertTrue(url, url.endsWith("/candle/chart/EURUSD/M30?count=10"));
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = response.body().string();
            assertEquals(200, response.code());
            // The page's points attribute must list one point per candle, ten in all.
            assertEquals(10, html.substring(html.indexOf("points=\"") + 8, html.lastIndexOf('"')).split(" ").length);
        }
    }

    private static ListView currentList(ViewPager pager) {
        // The current page is the child whose left edge is the current item times the pager width,
        // for example 600 for item 1 in a 600 wide pager.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
                return pager.getChildAt(i).findViewById(R.id.lstContent);
        throw new AssertionError("no current page");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void newsFromItsIntentShowsCategoryTabsPagedItemsAndTheSelectedItem() {
        Intent intent = new Intent("com.obvetec.action.NEWS").putExtra("type", "market");
        // The action must resolve to a registered activity, which is then launched by its class
        // name.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        Activity news = Launcher.launch(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        NewsFragment fragment = ((News) news).newsFragment;

        // the tabs: "All", then the market group's categories from the newscats table
        assertEquals(4, fragment.viewPager.getAdapter().getCount());
        assertEquals("Forex", ((TextView) fragment.slidingTabs.tabStrip.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());

        // "All": the first ten items, newest first, then the next page once the end is seen
        ListView list = currentList(fragment.viewPager);
        NewsAdapter adapter = (NewsAdapter) list.getAdapter();
        assertEquals(10, adapter.newsItems.size());
        assertEquals(12, adapter.getCount()); // ten items, an ad, the footer
        assertEquals("100", ((newsItem) adapter.getItem(0)).getId());
        // The ad sits within the first ten positions, so position 10 holds the tenth story.
        assertEquals("109", ((newsItem) adapter.getItem(10)).getId());
        list.setSelection(adapter.getCount() - 1);
        Launcher.settle();
        // Reaching the end loads the next page, which brings only four stories, so the All page is
        // marked as fully loaded.
        assertEquals(14, adapter.newsItems.size());
        assertEquals("113", adapter.newsItems.get(13).getId());
        assertTrue(fragment.endReachedPages.get(0));

        // the selected item is the one the detail pane is for: the first, then the one tapped
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, list.getCheckedItemPosition());
        newsItem item = (newsItem) adapter.getItem(2);
        assertEquals("<p>Gold holds near its weekly high.</p>", item.getContent());

        // a category tab lists its stories (and its subcategories' stories) only
        fragment.slidingTabs.tabStrip.getChildAt(1).performClick();
        Launcher.settle();
        NewsAdapter forex = (NewsAdapter) currentList(fragment.viewPager).getAdapter();
        assertEquals(6, forex.newsItems.size());
        // Every story on the Forex tab has a category id starting with 11, covering the category
        // and its subcategories.
        for (newsItem story : forex.newsItems) assertTrue(story.getCatId(), story.getCatId().startsWith("11"));
        assertTrue(fragment.endReachedPages.get(1));
        // No toast appeared, so no load reported an error.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
