/*
 * Robolectric tests drive the economic calendar and the currency converter through their real
 * screens and check what they show against BackendApp.server, the backend model the tests also
 * read. Static helpers open each screen the way a user would, with a button click or a drawer tap
 * followed by Launcher.settle(), and read the calendar pager's pages, list rows and text views
 * back out. The calendar tests compare the week's rows, the stored ec table, the refresh deadline,
 * a member's importance filter and an event's detail screen against the server's events. The
 * converter tests recompute every rate and conversion from the server's per-currency usd values.
 */
package app.review.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.data.Set;
import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.Members;
import com.obvetec.R;
import com.obvetec.activity.CurrencyConverterActivity;
import com.obvetec.activity.ECDetailActivity;
import com.obvetec.activity.FilterActivity;
import com.obvetec.activity.MainActivity;
import com.obvetec.activity.SignalDetailActivity;
import com.obvetec.model.currencyConverter.Currency;
import com.obvetec.model.currencyConverter.Rate;
import com.obvetec.model.economicCalendar.ActualType;
import com.obvetec.model.economicCalendar.EventType;
import com.obvetec.model.economicCalendar.Row;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.HeaderItem;
import server.CalendarEndpoints;

@RunWith(RobolectricTestRunner.class)
public class CalendarAndConverterTest {

    /** The calendar section of the main screen, through its button. */
    private static EconomicCalendarFragment openCalendar(Activity main) {
        // The button makes the calendar MainFragment's currentFragment, and settle is called
        // before the lookup so that the switch has taken effect.
        main.findViewById(R.id.fragment_main_ec_button).performClick();
        Launcher.settle();
        MainFragment mainFragment = (MainFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        EconomicCalendarFragment calendar = (EconomicCalendarFragment) mainFragment.currentFragment;
        calendar.viewPager.setCurrentItem(3); // This week
        // Settling again lets the pager lay out the This week page before callers look for it by
        // position.
        Launcher.settle();
        return calendar;
    }

    /** The pager's page at the position (0 Yesterday … 3 This week, 4 Next week), as laid out. */
    private static View page(EconomicCalendarFragment calendar, int position) {
        // Pages are matched by layout position rather than by child index: the page at position n
        // has its left edge at n pager widths, so This week sits at 3 × width.
        for (int i = 0; i < calendar.viewPager.getChildCount(); i++) {
            View page = calendar.viewPager.getChildAt(i);
            if (page.getLeft() == position * calendar.viewPager.getWidth()) return page;
        }
        // Only pages the pager currently keeps laid out can be found, so a position far from the
        // current item ends up here.
        throw new AssertionError("page " + position + " not laid out");
    }

    private static ListView week(EconomicCalendarFragment calendar) {
        return page(calendar, 3).findViewById(R.id.lstContent);
    }

    private static List<Row> rows(ListView list) {
        List<Row> rows = new ArrayList<>();
        // A list with no adapter gives an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) rows.add((Row) list.getAdapter().getItem(i));
        return rows;
    }

    private static int indexOf(ListView list, String event) {
        List<Row> rows = rows(list);
        // The first row whose event title matches gives the adapter position, which callers pass
        // straight to performItemClick as both position and id.
        for (int i = 0; i < rows.size(); i++) if (event.equals(rows.get(i).getEvent())) return i;
        throw new AssertionError(event + " not listed");
    }

    /** Midnight of this week's Sunday plus the days, as the calendar's pages count them. */
    private static long day(int days) {
        Calendar c = Calendar.getInstance();
        // The time is cleared to midnight first, so every boundary is the start of a day in the
        // default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Subtracting the offset from Sunday reaches this week's Sunday before the days are added.
        // On a Wednesday (DAY_OF_WEEK 4, SUNDAY 1) the calendar moves back 3 days for day(0), and
        // day(7) is the next Sunday's midnight.
        c.add(Calendar.DAY_OF_MONTH, days - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c.getTimeInMillis();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCalendarListsTheWeeksRowsByDayAndNextWeekIsEmpty() throws Exception {
        EconomicCalendarFragment calendar = openCalendar(Launcher.mainScreen());

        // this week: a header per day from Sunday, then the day's holidays and its events in time
        // order, as the server holds them (a day with neither gets an empty row)
        List<CalendarEndpoints.Event> week = new ArrayList<>();
        for (CalendarEndpoints.Event event : BackendApp.server.calendar.events) {
            // Only server events in the half-open range from Sunday to the next Sunday belong to
            // this week.
            if (event.date >= day(0) && event.date < day(7)) week.add(event);
        }
        // The key is false for holidays and false sorts first, so holidays lead, followed by
        // everything else by time. Each day's slice taken from this list therefore keeps holidays
        // ahead of that day's events.
        week.sort(Comparator.comparing((CalendarEndpoints.Event e) -> !e.eventType.equals("Holiday")).thenComparingLong(e -> e.date));
        List<String> expected = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            // The label uses the same "day n" form that head rows are turned into below.
            expected.add("day " + d);
            int before = expected.size();
            for (CalendarEndpoints.Event event : week) {
                if (event.date >= day(d) && event.date < day(d + 1)) expected.add(event.title);
            }
            // A day that added nothing after its header gets "-", matching the empty head row.
            if (expected.size() == before) expected.add("-");
        }
        List<String> shown = new ArrayList<>();
        for (Row row : rows(week(calendar))) {
            // Head rows become "day n", where n is the rounded number of whole days from Sunday
            // midnight to the row's date; rounding absorbs an hour lost or gained to daylight
            // saving, so 2.96 days becomes 3. Empty rows become "-", and every other row gives its
            // event title.
            shown.add(row.isHead() ? (row.isEmpty() ? "-" : "day " + Math.round((row.getDate().getTime() - day(0)) / 86_400_000.0)) : row.getEvent());
            // each country's flag is in the app's assets
            if (!row.isHead()) calendar.getActivity().getAssets().open("flags/" + row.getCountryId().replaceAll(" ", "-") + ".png").close();
        }
        assertEquals(expected, shown);
        assertTrue(shown.contains("Bank Holiday"));

        // the rows are kept in the ec table, to be refreshed six hours later
        assertEquals(week.size(), DatabaseUtils.queryNumEntries(calendar.database.database, "ec"));
        // This is the time left until the stored nextECRefresh. The 5.9-hour lower bound leaves
        // six minutes for the time the test took after the value was stored.
        long refresh = calendar.preferences.getLong("nextECRefresh", 0) - System.currentTimeMillis();
        assertTrue(refresh > 5.9 * 3_600_000 && refresh <= 6 * 3_600_000);

        // next week has no events yet
        calendar.viewPager.setCurrentItem(4);
        Launcher.settle();
        View nextWeek = page(calendar, 4);
        assertEquals(View.VISIBLE, nextWeek.findViewById(R.id.txtNoEvent).getVisibility());
        // An empty week gets no adapter at all, not an empty one.
        assertEquals(null, ((ListView) nextWeek.findViewById(R.id.lstContent)).getAdapter());

        // today: the "now" row stands between the day's past releases and the first one to come
        long now = System.currentTimeMillis(), midnight = day(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        List<Row> releases = new ArrayList<>();
        // Each release falls at the midpoint of one part of today. At 10:00 the first lands at
        // 05:00, already past, and the second at 17:00, still to come.
        for (long date : new long[]{(midnight + now) / 2, (now + midnight + 86_400_000) / 2}) {
            releases.add(new Row(date, "Release " + date, "Japan", "Japan", "Japan", "JPY", 2, "", "1%", "1%",
                    ActualType.Normal, "", new java.util.Date(date), EventType.Normal, false));
        }
        calendar.database.saveEvents(releases);
        // A fresh pager adapter rebuilds the pages, so today's page picks up the rows just saved.
        calendar.viewPager.setAdapter(calendar.new CalendarPagerAdapter());
        calendar.viewPager.setCurrentItem(1);
        Launcher.settle();
        List<Row> today = rows(page(calendar, 1).findViewById(R.id.lstContent));
        int separator = 0;
        while (today.get(separator).getId() != -1) separator++;
        assertTrue(today.get(separator - 1).getDate().getTime() <= now && today.get(separator + 1).getDate().getTime() > now);
    }

    @Test
    public void aMembersImportanceFilterNarrowsTheCalendar() {
        // Signing in before the main activity is built means the screen starts with this Free-plan
        // member.
        Members.signIn("calendar-filter@example.com", "Free", "USER");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.settle();
        EconomicCalendarFragment calendar = openCalendar(main.get());
        List<Integer> levels = new ArrayList<>();
        for (Row row : rows(week(calendar))) if (!row.isHead() && row.getEventType() != EventType.Holiday) levels.add(row.getImp());
        // The unfiltered week must hold events of all three importance levels; otherwise narrowing
        // to level 3 would show nothing.
        assertTrue(levels.contains(1) && levels.contains(2) && levels.contains(3));

        // the page's filter button: only the highest importance, saved on leaving
        page(calendar, 3).findViewById(R.id.imgEditFilter).performClick();
        // The filter button's intent is taken from the main activity and launched, which gives a
        // live FilterActivity.
        FilterActivity filter = (FilterActivity) Launcher.launch(shadowOf(main.get()).getNextStartedActivity());
        for (int id : new int[]{R.id.chkImp3, R.id.chkImp1, R.id.chkImp2}) {
            CompoundButton box = filter.filterFragment.rootView.findViewById(id);
            // Only boxes whose state differs from the target are clicked, leaving level 3 checked
            // and levels 1 and 2 unchecked. chkImp3 is handled first so that some level is always
            // checked, because unchecking the last checked level is refused.
            if (box.isChecked() != (id == R.id.chkImp3)) box.performClick();
        }
        // back closes the calendar panel, a second back leaves
        filter.onBackPressed();
        assertFalse(filter.isFinishing());
        filter.onBackPressed();
        Launcher.settle();

        // back on the main screen the calendar is asked for again with the member's filter
        main.pause().resume();
        Launcher.settle();
        // The calendar fragment is looked up again rather than reusing the earlier reference,
        // which may no longer be the one on screen.
        calendar = (EconomicCalendarFragment) ((MainFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).currentFragment;
        calendar.viewPager.setCurrentItem(3);
        Launcher.settle();
        List<String> events = new ArrayList<>();
        for (Row row : rows(week(calendar))) {
            if (!row.isHead()) events.add(row.getEvent() + " " + (row.getEventType() == EventType.Holiday ? "holiday" : row.getImp()));
        }
        // Holidays stay whatever the importance, and only level-3 events remain among the rest.
        assertEquals(List.of("Bank Holiday holiday", "BOJ Policy Rate 3", "Non-Farm Payrolls 3"), events);
    }

    /** A related signal as the detail names it: "pattern (symbol)". */
    private static String label(Map<String, Object> signal) {
        // The label is built from the nested subType map's name and the symbol map's title.
        return ((Map<?, ?>) signal.get("subType")).get("name") + " (" + ((Map<?, ?>) signal.get("symbol")).get("title") + ")";
    }

    @Test
    public void anEventsDetailShowsItsReleasesChartAndRelatedSignals() throws Exception {
        EconomicCalendarFragment calendar = openCalendar(Launcher.mainScreen());
        ListView week = week(calendar);
        int position = indexOf(week, "Non-Farm Payrolls");
        // Clicking the row, with its position as the id, starts the detail screen. Its intent is
        // launched from the calendar's host activity.
        week.performItemClick(null, position, position);
        Activity detail = Launcher.launch(shadowOf(calendar.getActivity()).getNextStartedActivity());
        assertTrue(detail instanceof ECDetailActivity);
        assertEquals("Non-Farm Payrolls", detail.getTitle().toString());
        // The detail fragment is found by the tag "data" through the platform fragment manager,
        // not the support one.
        EconomicCalendarDetailFragment fragment = (EconomicCalendarDetailFragment) detail.getFragmentManager().findFragmentByTag("data");

        // this release is not out yet: its forecast, the previous value, the indicator's text
        assertEquals(View.VISIBLE, fragment.contentView.getVisibility());
        // A release that is not out yet has an empty actual value.
        assertEquals("", text(detail, R.id.txtActual));
        assertEquals("190K", text(detail, R.id.txtForecast));
        assertEquals("199K", text(detail, R.id.txtPrev));
        assertEquals("USD", text(detail, R.id.txtCurrency));
        assertTrue(text(detail, R.id.txtDesc).startsWith("Change in the number of employed people"));

        // the history: a header and the four releases, newest first; the chart takes the released
        // values with their units stripped
        assertEquals(5, fragment.historyTable.getChildCount());
        // The first data row is the upcoming release, and its actual column shows "-".
        assertEquals("-", ((TextView) ((TableRow) fragment.historyTable.getChildAt(1)).getChildAt(2)).getText().toString());
        TextView beaten = (TextView) ((TableRow) fragment.historyTable.getChildAt(2)).getChildAt(2);
        // The second row is the previous release, whose actual of 199K is the same value shown as
        // Prev above.
        assertEquals("199K", beaten.getText().toString());
        assertEquals(0xFF00B16A, beaten.getCurrentTextColor());
        // The chart's entries are read by reflection on Set's declared getData method, made
        // accessible first.
        Method data = Set.class.getDeclaredMethod("getData");
        data.setAccessible(true);
        List<String> points = new ArrayList<>();
        for (DataEntry entry : (List<DataEntry>) data.invoke(fragment.dataSet)) points.add(entry.getValue().toString());
        // There are only three points for four releases because the unreleased row is left out,
        // and "199K" is charted as 199.0.
        assertEquals(List.of("199.0", "150.0", "236.0"), points);
        // The newest history row is dated with the listed event's date in yyyy-MM-dd form, using
        // the US locale.
        String lastDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(((Row) week.getAdapter().getItem(position)).getDate());
        assertEquals(lastDate, ((TextView) ((TableRow) fragment.historyTable.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("13:30", ((TextView) ((TableRow) fragment.historyTable.getChildAt(1)).getChildAt(1)).getText().toString());

        // the newest signals on the event's currency, each thumbnail opening its signal
        List<Map<String, Object>> analyses = BackendApp.server.signal.related("TechnicalAnalysis", "USD", "USD", 3);
        List<Map<String, Object>> signals = BackendApp.server.signal.related("TradingSignal", "USD", "USD", 3);
        assertEquals(label(analyses.get(0)), text(detail, R.id.txtTech1));
        assertEquals(label(analyses.get(2)), text(detail, R.id.txtTech3));
        assertEquals(label(signals.get(0)), text(detail, R.id.txtSig1));
        detail.findViewById(R.id.imgSig2).performClick();
        Intent signal = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignalDetailActivity.class.getName(), signal.getComponent().getClassName());
        // The second thumbnail's intent carries the id of the second trading signal as signalId.
        assertEquals(signals.get(1).get("id"), signal.getStringExtra("signalId"));

        // the banner rows come after a while, whether the ad server has one or not
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Launcher.settle();
        assertEquals(View.VISIBLE, fragment.contentView.getVisibility());
        assertTrue(!detail.isFinishing());
    }

    /** The converter, through the drawer's entry. */
    static CurrencyFragment openConverter() {
        Activity main = Launcher.mainScreen();
        ListView drawer = main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Every drawer header item whose count field equals 11 is clicked; the loop does not
            // stop at the first match.
            if (item instanceof HeaderItem && ((HeaderItem) item).count == 11) drawer.performItemClick(null, i, i);
        }
        Activity converter = Launcher.launch(shadowOf(main).getNextStartedActivity());
        // The converter activity comes from the main screen's next started intent, and its
        // converterFragment is what the tests drive.
        return ((CurrencyConverterActivity) converter).converterFragment;
    }

    private static double usd(String currency) {
        // The value comes from the usd field of the server's currency table.
        return BackendApp.server.calendar.currencies.get(currency).usd;
    }

    private static int position(List<Currency> currencies, String code) {
        // The position returned is the one in the given list, which callers use as the spinner
        // selection.
        for (int i = 0; i < currencies.size(); i++) if (currencies.get(i).getCurrency().equals(code)) return i;
        throw new AssertionError(code);
    }

    @Test
    public void theConverterConvertsAnAmountBetweenTheChosenCurrencies() {
        CurrencyFragment converter = openConverter();
        assertEquals("USD", converter.fromSpinner.getSelectedItem().toString());
        assertEquals("EUR", converter.toSpinner.getSelectedItem().toString());

        // the rates board: one US dollar in each of the other chosen currencies
        List<String> board = new ArrayList<>();
        for (int i = 0; i < converter.ratesList.getAdapter().getCount(); i++) {
            Rate rate = (Rate) converter.ratesList.getAdapter().getItem(i);
            // Each board rate must equal usd(USD)/usd(target) rounded to five decimals, e.g.
            // 0.9259259 × 100000 = 92592.59 rounds to 92593, giving 0.92593. A delta of 0 demands
            // an exact double match.
            assertEquals(Math.round(usd("USD") / usd(rate.getTo().getCurrency()) * 100000.0) / 100000.0, rate.getValue(), 0);
            board.add(rate.getTo().getCurrency());
        }
        // The board lists the default chosen currencies in this order.
        assertEquals(List.of("EUR", "GBP", "JPY", "CNY", "RUB"), board);

        converter.amountInput.setText("100");
        assertEquals("100 USD =", converter.convertFromLabel.getText().toString());
        // The converted amount is amount × usd(from) / usd(to), printed with six decimals in the
        // US locale.
        assertEquals(String.format(Locale.US, "%.6f", 100 * usd("USD") / usd("EUR")), converter.convertedAmountText.getText().toString());
        assertEquals("1 EUR = 1.08 USD", converter.oneToRateText.getText().toString());

        // another currency from the drop-down
        converter.toSpinner.performClick();
        // Opening the drop-down first mirrors a user. Then JPY is selected by its index in the
        // spinner adapter's currencies list.
        converter.toSpinner.setSelection(position(((app.adapter.CurrencyAdapter) converter.toSpinner.getAdapter()).currencies, "JPY"));
        Launcher.settle();
        assertEquals(String.format(Locale.US, "%.6f", 100 * usd("USD") / usd("JPY")), converter.convertedAmountText.getText().toString());
        assertEquals(View.VISIBLE, converter.detailLayout.getVisibility());

        // a rate row's flag opens the currency list; the pick replaces that row and is kept
        converter.ratesAdapter.listener.onFlagClick(0);
        int pick = 0;
        while (!((Currency) converter.currencyList.getAdapter().getItem(pick)).getCurrency().equals("CHF")) pick++;
        converter.currencyList.performItemClick(null, pick, pick);
        assertEquals("CHF", ((Rate) converter.ratesList.getAdapter().getItem(0)).getTo().getCurrency());
        // The kept selection is the from currency followed by the board's five targets, each
        // ending in a comma, with CHF now in the first target's place.
        assertEquals("USD,CHF,GBP,JPY,CNY,RUB,", converter.prefs.getString("selectedCurrencies", null));
    }

    @Test
    public void anEmptyAmountHidesTheResultAndCryptoCurrenciesHaveTheirOwnList() {
        CurrencyFragment converter = openConverter();
        converter.amountInput.setText("2");
        assertEquals(View.VISIBLE, converter.detailLayout.getVisibility());
        // An empty amount hides the result with INVISIBLE, not GONE.
        converter.amountInput.setText("");
        assertEquals(View.INVISIBLE, converter.detailLayout.getVisibility());
        // The amount is set to "2" again so that the "." case starts from a visible result.
        converter.amountInput.setText("2");
        converter.amountInput.setText(".");
        assertEquals(View.INVISIBLE, converter.detailLayout.getVisibility());

        // the advanced panel chooses the kind of each side: FOREX or CRYPTO
        ((CompoundButton) converter.getView().findViewById(R.id.swAdvanced)).setChecked(true);
        assertEquals(View.VISIBLE, converter.advancedLayout.getVisibility());
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < converter.toCategorySpinner.getCount(); i++) kinds.add((String) converter.toCategorySpinner.getItemAtPosition(i));
        // The kinds are compared as a set, so the spinner's order does not matter.
        assertEquals(java.util.Set.of("FOREX", "CRYPTO"), new java.util.HashSet<>(kinds));
        converter.toCategorySpinner.setSelection(kinds.indexOf("CRYPTO"));
        Launcher.settle();
        // Choosing CRYPTO replaces the target spinner's adapter list, which must hold these four
        // codes in this order.
        List<Currency> crypto = ((app.adapter.CurrencyAdapter) converter.toSpinner.getAdapter()).currencies;
        List<String> codes = new ArrayList<>();
        for (Currency currency : crypto) codes.add(currency.getCurrency());
        assertEquals(List.of("BTC", "ETH", "LTC", "XRP"), codes);
        converter.toSpinner.setSelection(position(crypto, "ETH"));
        converter.amountInput.setText("1000");
        // The source side is still USD after the target kind changed.
        assertEquals("1000 USD =", converter.convertFromLabel.getText().toString());
        assertEquals(String.format(Locale.US, "%.6f", 1000 * usd("USD") / usd("ETH")), converter.convertedAmountText.getText().toString());
    }
}
