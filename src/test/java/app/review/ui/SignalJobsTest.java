/*
 * Robolectric tests that drive the signal feed, detail, watch and lock screens against the
 * in-process backend in BackendApp.server. Each test first calls Launcher.mainScreen, then uses
 * feed to publish fresh settings and open a section, and reaches list rows through page and row.
 * The tests compare what the adapter holds with what expected builds from the server's own feed
 * endpoint, and check the local Signal table through count. The backend signal store and the
 * static symbol filters on SignalListFragment are shared between tests, so every signal a test
 * adds is removed in a finally block.
 */
package app.review.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.R;
import com.obvetec.Members;
import com.obvetec.activity.CCHistoryActivity;
import com.obvetec.activity.LoginActivity;
import com.obvetec.activity.MainActivity;
import com.obvetec.activity.PForexPackages;
import com.obvetec.activity.SignalDetailActivity;
import com.obvetec.model.SignalModel;
import com.obvetec.model.enums.SignalStatus;
import com.obvetec.services.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.adapter.SignalAdapter;
import app.model.HeaderItem;
import app.database.DatabaseHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.SignalEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SignalJobsTest {

    /**
     * The filter's symbols before any change; when the filter still holds all of them, expected is
     * told the symbols were not sent to the server.
     */
    static final Set<String> DEFAULT_SYMBOLS = Set.of("EURUSD", "GBPUSD", "BTCUSD");
    /**
     * The backend's signal endpoints: its signals map is what the tests add to and remove from,
     * and its watches map holds each member's watched signals.
     */
    static final SignalEndpoints SIGNALS = BackendApp.server.signal;

    /**
     * The program once the backend has published its settings: the backend's settings version
     * moves on, the next start loads the catalogue (the feed pages), and the button of the section
     * shows it. The first start has happened (main screen or sign-in).
     */
    static SignalListFragment feed(int sectionButton) throws Exception {
        // Parsing and reformatting with the same pattern and zone yields a version exactly one
        // second later, for example one ending 10:15:00 becomes one ending 10:15:01;
        // DateFormat.format accepts the long sum as milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        BackendApp.server.config.settingLastVersion =
                format.format(format.parse(BackendApp.server.config.settingLastVersion).getTime() + 1000);
        return section((MainActivity) Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)), sectionButton);
    }

    /**
     * Clicks the section button, lets pending work finish, then reads the fragment the
     * MainFragment in content_frame currently shows; the cast fails if that section is not a
     * signal list.
     */
    static SignalListFragment section(MainActivity main, int button) {
        main.findViewById(button).performClick();
        Launcher.settle();
        return (SignalListFragment) ((MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).currentFragment;
    }

    /**
     * Position 0 of the pager is the symbol filter and position 1 is the signal list, matching the
     * two entries in pageSymbols.
     */
    static ListView page(SignalListFragment feed, int position) {
        return ((SignalListFragment.SignalPagerAdapter) feed.viewPager.getAdapter()).getListView(position);
    }

    static List<String> ids(List<?> signals) {
        List<String> ids = new ArrayList<>();
        // Accepts both app models and server records, so a page from the adapter and one from the
        // server compare as plain id lists.
        for (Object s : signals) ids.add(s instanceof SignalModel ? ((SignalModel) s).getId() : ((SignalEndpoints.Signal) s).id);
        return ids;
    }

    /**
     * The server's feed page as the list shows it: the symbols the filter holds, sent to the
     * server only when some are left out.
     */
    static List<String> expected(String category, Set<String> symbols, boolean sent, long olderThan, int limit) {
        // The server is asked with the same arguments the app would use; with sent false it gets
        // null symbols and returns every symbol, which the next line then trims to the filter.
        List<SignalEndpoints.Signal> page = new ArrayList<>(SIGNALS.feed(category, "ALL", sent ? symbols : null, 0, olderThan, 0, limit));
        // Drops signals outside the filter, as the list does, so both sides match even when the
        // server was not given the symbols.
        page.removeIf(s -> !symbols.contains(s.symbol));
        return ids(page);
    }

    /** Scrolls the list to the position and returns its row. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        // Letting the main looper run for 100 ms lays out the rows after the jump, so the wanted
        // child exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children are indexed from the first visible row, so position 35 with row 30 at the top
        // gives child 5.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Pull to refresh: what the page's refresh layout calls when pulled. */
    static void pull(ListView list) throws ReflectiveOperationException {
        // The list sits directly inside the page's SwipeRefreshLayout; its private listener is
        // read by reflection and called directly, just as a real pull calls it.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Launcher.settle();
    }

    static long count(String where) {
        // Counts rows of the local Signal table matching the condition; a null condition counts
        // every row, which the full page test relies on.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database, "Signal", where);
    }

    @Test
    public void browseTheFeedLoadMoreRefreshAndOffline() throws Exception {
        Launcher.mainScreen();
        SignalListFragment feed = feed(R.id.fragment_main_technical_analysis_button);
        // The pager has two pages: the filter and the full list.
        assertEquals(List.of("SettingHeadSymbol", "ALL"), feed.pageSymbols);
        ListView list = page(feed, 1);
        SignalAdapter adapter = (SignalAdapter) list.getAdapter();

        // first page: the newest 30 of the server, stored in the Signal table, those of the
        // filter's symbols shown
        assertEquals(expected("TechnicalAnalysis", DEFAULT_SYMBOLS, false, 0, 30), ids(adapter.signals));
        // The first row on screen carries the title of the first signal in the adapter.
        assertEquals(adapter.signals.get(0).getTitle(), ((TextView) row(list, 0).findViewById(R.id.txtSigName)).getText().toString());
        // Exactly one page of 30 is kept in the table after the first load.
        assertEquals(30, count("category='TechnicalAnalysis'"));

        // load more: the row at the end asks for 10 older than the oldest shown
        long oldest = adapter.getOldestSignalTime();
        // Snapshot taken before loading more, so the expected list becomes these ids followed by
        // the next 10 the server has older than the oldest shown.
        List<String> shown = ids(adapter.signals);
        // The last adapter position is the load more row, not a signal.
        row(list, adapter.getCount() - 1).performClick();
        Launcher.settle();
        shown.addAll(expected("TechnicalAnalysis", DEFAULT_SYMBOLS, false, oldest, 10));
        assertEquals(shown, ids(adapter.signals));

        // pull to refresh: a signal published since shows on top
        SignalEndpoints.Signal added = SIGNALS.add("TechnicalAnalysis", "Doji", "GBPUSD", 6, System.currentTimeMillis(), "PENDING",
                SignalEndpoints.EVERY_PLAN);
        try {
            pull(list);
            // The adapter is read again because the refresh may replace it.
            adapter = (SignalAdapter) list.getAdapter();
            assertEquals(added.id, adapter.signals.get(0).getId());
            // the list keeps its length
            shown.add(0, added.id);
            // The newest signal enters at the top and the oldest leaves, so the list length stays
            // what it was before the pull.
            shown.remove(shown.size() - 1);
            assertEquals(shown, ids(adapter.signals));

            // offline, the next start shows the stored rows
            System.setProperty("http.proxyPort", "1");
            try {
                feed = (SignalListFragment) ((MainFragment) ((MainActivity) Launcher.launch(
                        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)))
                        .getSupportFragmentManager().findFragmentById(R.id.content_frame)).currentFragment;
                // After the restart the list holds the first 30 of the ids shown before it.
                assertEquals(shown.subList(0, 30), ids(((SignalAdapter) page(feed, 1).getAdapter()).signals));
            } finally {
                // Restoring the backend's port lets later tests reach the server again.
                System.setProperty("http.proxyPort", String.valueOf(BackendApp.server.port()));
            }
        } finally {
            // Removing the added signal restores the catalogue the other tests expect.
            SIGNALS.signals.remove(added.id);
        }
    }

    /**
     * Finds the filter row whose checkbox shows the symbol; only rows currently laid out are
     * searched, so an unseen symbol raises the error.
     */
    static CheckBox symbol(ListView filter, String symbol) {
        for (int i = 0; i < filter.getChildCount(); i++) {
            CheckBox box = filter.getChildAt(i).findViewById(R.id.chkSymbol);
            if (box.getText().toString().equals(symbol)) return box;
        }
        throw new AssertionError(symbol + " not listed");
    }

    @Test
    public void filterTheFeedBySymbolKeepingAtLeastOne() throws Exception {
        Launcher.mainScreen();
        SignalListFragment feed = feed(R.id.fragment_main_technical_analysis_button);
        // Page 0 holds the symbol filter.
        feed.viewPager.setCurrentItem(0);
        Launcher.settle();
        ListView filter = feed.rootView.findViewWithTag("pagerItem0").findViewById(R.id.lstContent);
        // The filter offers the three default symbols.
        assertEquals(3, filter.getCount());

        symbol(filter, "GBPUSD").performClick();
        symbol(filter, "BTCUSD").performClick();
        // Unticking two of three leaves just EURUSD in the technical filter.
        assertEquals(List.of("EURUSD"), SignalListFragment.symbolsFilterTechnical);
        // the last symbol stays
        symbol(filter, "EURUSD").performClick();
        assertTrue(symbol(filter, "EURUSD").isChecked());
        assertEquals(List.of("EURUSD"), SignalListFragment.symbolsFilterTechnical);
        assertEquals(feed.getString(R.string.alertMinSymbolText), ShadowToast.getTextOfLatestToast());

        // ticking one wipes the stored technical analysis; the feed asks again with the filter
        symbol(filter, "BTCUSD").performClick();
        assertEquals(List.of("EURUSD", "BTCUSD"), SignalListFragment.symbolsFilterTechnical);
        assertEquals(0, count("category='TechnicalAnalysis'"));
        feed.viewPager.setCurrentItem(1);
        Launcher.settle();
        Set<String> chosen = Set.of("EURUSD", "BTCUSD");
        // With a symbol now left out the filter differs from the default, so the expected page is
        // asked with the symbols sent.
        assertEquals(expected("TechnicalAnalysis", chosen, true, 0, 30), ids(((SignalAdapter) page(feed, 1).getAdapter()).signals));
        assertEquals(30, count("category='TechnicalAnalysis'"));
        // No stored row carries the unticked symbol.
        assertEquals(0, count("symbol='GBPUSD'"));

        // the trading signals keep their own selection
        feed = section((MainActivity) feed.getActivity(), R.id.fragment_main_signals_button);
        // The trading signals filter is a separate static list, still holding all three, so its
        // page is asked without symbols.
        assertEquals(List.of("EURUSD", "GBPUSD", "BTCUSD"), SignalListFragment.symbolsFilterTrading);
        assertEquals(expected("TradingSignal", DEFAULT_SYMBOLS, false, 0, 30), ids(((SignalAdapter) page(feed, 1).getAdapter()).signals));
    }

    @Test
    public void openASignalDetailAndChart() throws Exception {
        Launcher.mainScreen();
        SignalListFragment feed = feed(R.id.fragment_main_technical_analysis_button);
        ListView list = page(feed, 1);
        // A signal open to the Free plan is picked so the guest can see its detail.
        int position = rowOf(list, s -> s.getAccessLevel().contains("Free"));
        // The server's own record is the reference for the fields the detail screen shows.
        SignalEndpoints.Signal signal = SIGNALS.signals.get(((SignalAdapter) list.getAdapter()).signals.get(position).getId());
        row(list, position).performClick();

        // The click only requests the detail activity; the test launches that request itself.
        Activity detail = Launcher.launch(shadowOf(feed.getActivity()).getNextStartedActivity());
        assertTrue(detail instanceof SignalDetailActivity);
        SignalDetailFragment fragment = (SignalDetailFragment) ((SignalDetailActivity) detail).getSupportFragmentManager().findFragmentByTag("data");
        assertEquals(View.VISIBLE, fragment.contentLayout.getVisibility());
        assertEquals(signal.title(), fragment.titleText.getText().toString());
        assertEquals(signal.symbol, fragment.symbolText.getText().toString());
        // The three row labels are fixed; the values beside them come from the signal.
        assertEquals(List.of("Entry", "Take Profit", "Stop Loss"), List.of(fragment.r1Text.getText().toString(),
                fragment.r2Text.getText().toString(), fragment.r3Text.getText().toString()));
        assertEquals(signal.quality + "%", fragment.qualityText.getText().toString());
        assertEquals(4, fragment.boxesLayout.getChildCount());
        // the detail is kept with the stored signal
        assertEquals(1, count("GID='" + signal.id + "' AND JSON IS NOT NULL"));

        // the chart page the web view is given, from the backend
        String chart = shadowOf(fragment.webView).getLastLoadedUrl();
        assertEquals("https://apis." + ApplicationLoader.altDomain + "/signal/" + signal.id + "?watchType=TechnicalAnalysis", chart);
        // The chart URL carries the app's public domain, so only its path from /signal/ onward is
        // fetched from the local backend, which must answer 200 with a page containing the title.
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder()
                .url(BackendApp.server.url(chart.substring(chart.indexOf("/signal/")))).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains(signal.title()));
        }

        // the signals related to a currency pair (converter, rate history) open by their id; one
        // above the guest's plan shows no detail
        long now = System.currentTimeMillis();
        // The open signal is one millisecond older than the locked one, so the locked one is
        // newest and fills the first related slot, as the assertion below expects.
        SignalEndpoints.Signal open = SIGNALS.add("TechnicalAnalysis", "Doji", "EURUSD", 7, now - 1, "PENDING", SignalEndpoints.EVERY_PLAN);
        SignalEndpoints.Signal locked = SIGNALS.add("TechnicalAnalysis", "Triangle", "EURUSD", 1, now, "PENDING", "VIP");
        try {
            Activity main = feed.getActivity();
            ListView drawer = main.findViewById(R.id.drawer);
            // Every drawer header item whose count is 11 is clicked, not only the first.
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                Object item = drawer.getAdapter().getItem(i);
                if (item instanceof HeaderItem && ((HeaderItem) item).count == 11) drawer.performItemClick(null, i, i);
            }
            Activity converter = Launcher.launch(shadowOf(main).getNextStartedActivity());
            converter.findViewById(R.id.imgConvertChart).performClick();
            // The converter's chart image opens the rate history screen, whose related signals
            // section must be visible.
            CCHistoryActivity history = (CCHistoryActivity) Launcher.launch(shadowOf(converter).getNextStartedActivity());
            assertEquals(View.VISIBLE, history.findViewById(R.id.layRelated).getVisibility());
            // Each related image carries its signal id as its tag, newest first.
            assertEquals(List.of(locked.id, open.id), List.of(history.findViewById(R.id.imgTS1).getTag(), history.findViewById(R.id.imgTS2).getTag()));
            history.findViewById(R.id.imgTS2).performClick();
            fragment = (SignalDetailFragment) ((SignalDetailActivity) Launcher.launch(shadowOf(history).getNextStartedActivity()))
                    .getSupportFragmentManager().findFragmentByTag("data");
            assertEquals(open.title(), fragment.titleText.getText().toString());
            history.findViewById(R.id.imgTS1).performClick();
            fragment = (SignalDetailFragment) ((SignalDetailActivity) Launcher.launch(shadowOf(history).getNextStartedActivity()))
                    .getSupportFragmentManager().findFragmentByTag("data");
            // A signal above the guest's plan opens with the access denied layout shown and the
            // content hidden.
            assertEquals(View.VISIBLE, fragment.accessDeniedLayout.getVisibility());
            assertEquals(View.GONE, fragment.contentLayout.getVisibility());
        } finally {
            // Both added signals leave the store even when an assertion fails.
            SIGNALS.signals.remove(open.id);
            SIGNALS.signals.remove(locked.id);
        }
    }

    @Test
    public void aFullPageOfChangesReplacesTheStoredSignals() throws Exception {
        Launcher.mainScreen();
        SignalListFragment feed = feed(R.id.fragment_main_technical_analysis_button);
        ListView list = page(feed, 1);
        // Loading one more page first makes the list hold at least 30 rows, so the refresh below
        // asks for a full page.
        row(list, list.getCount() - 1).performClick();
        Launcher.settle();
        List<String> before = ids(((SignalAdapter) list.getAdapter()).signals);
        assertTrue(before.size() >= 30);
        // 300 signals since the oldest shown: refreshing (30 rows or more) brings a full page
        List<String> added = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Each added signal is one millisecond older than the previous, so the added list is
        // ordered newest first.
        for (int i = 0; i < 300; i++) added.add(SIGNALS.add("TechnicalAnalysis", "Doji", "EURUSD", 8, now - i, "PENDING", SignalEndpoints.EVERY_PLAN).id);
        try {
            pull(list);
            // A full page of changes replaces the table: exactly the 300 new signals remain, in
            // any category.
            assertEquals(300, count(null));
            assertEquals(0, count("GID IN ('" + String.join("','", before) + "')"));
            // The list keeps its length and shows the newest added signals; with 40 rows before,
            // it holds the first 40 added.
            assertEquals(added.subList(0, before.size()), ids(((SignalAdapter) list.getAdapter()).signals));
        } finally {
            // Clearing all 300 restores the catalogue for later tests.
            for (String id : added) SIGNALS.signals.remove(id);
        }
    }

    /** The list row of the first signal that passes, among the newest 15. */
    static int rowOf(ListView list, java.util.function.Predicate<SignalModel> test) {
        List<SignalModel> signals = ((SignalAdapter) list.getAdapter()).signals;
        for (int i = 0; i < 15; i++) {
            if (test.test(signals.get(i))) return i;
        }
        throw new AssertionError("no such signal among the newest");
    }

    static boolean pending(SignalModel s) {
        return s.getStatus() == SignalStatus.PENDING;
    }

    /** Logs in on the app's login screen as a member the server stores. */
    static void logIn(String email) {
        Activity login = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.etxtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText("password1");
        login.findViewById(R.id.btnPforexLogin).performClick();
        Launcher.settle();
    }

    /**
     * Presses a button on the most recently shown dialog and returns that dialog so the caller can
     * check its message.
     */
    static AlertDialog answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Launcher.settle();
        return dialog;
    }

    /**
     * Reads the class name of the next activity the given one started; Robolectric removes that
     * intent from the queue as it returns it.
     */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void watchAPendingSignal() throws Exception {
        // a guest is asked to log in
        Launcher.mainScreen();
        SignalListFragment feed = feed(R.id.fragment_main_technical_analysis_button);
        ListView list = page(feed, 1);
        // A guest tapping the status icon of a pending signal gets a dialog whose positive button
        // leads to the login screen.
        row(list, rowOf(list, SignalJobsTest::pending)).findViewById(R.id.imgStatus).performClick();
        assertEquals(feed.getString(R.string.alertChangeForbiden), shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        assertEquals(LoginActivity.class.getName(), started(feed.getActivity()));

        // a member watches a pending signal open to the plan, and stops
        String email = "watcher" + System.nanoTime() + "@example.com";
        Members.signIn(email, "Free", "USER");
        long member = BackendApp.server.members.users.get(email).id;
        feed = feed(R.id.fragment_main_technical_analysis_button);
        list = page(feed, 1);
        int position = rowOf(list, s -> pending(s) && s.getAccessLevel().contains("Free"));
        SignalModel signal = ((SignalAdapter) list.getAdapter()).signals.get(position);
        row(list, position).findViewById(R.id.imgStatus).performClick();
        Launcher.settle();
        // The server stores the watch as the category and the signal id joined by a slash.
        assertEquals(Set.of("TechnicalAnalysis/" + signal.getId()), SIGNALS.watches.get(member));
        assertEquals(List.of(signal.getId()), DatabaseHelper.getInstance(feed.getActivity()).getStatInterests());
        assertTrue(signal.isStatChangeInterest());
        // A second tap on the same icon removes the watch both on the server and locally.
        row(list, position).findViewById(R.id.imgStatus).performClick();
        Launcher.settle();
        assertEquals(Set.of(), SIGNALS.watches.get(member));
        assertEquals(List.of(), DatabaseHelper.getInstance(feed.getActivity()).getStatInterests());

        // watched again, the watch comes back with the next login on a device that lost it
        row(list, position).findViewById(R.id.imgStatus).performClick();
        Launcher.settle();
        // Clearing the local watch list stands for a device that lost it; logging in again must
        // bring the watch back from the server.
        DatabaseHelper.getInstance(feed.getActivity()).clearStatInterests(null);
        logIn(email);
        assertEquals(List.of(signal.getId()), DatabaseHelper.getInstance(feed.getActivity()).getStatInterests());
    }

    @Test
    public void lockedSignalsSendGuestsToLoginAndMembersToThePackages() throws Exception {
        // a signal above the guest's plan (Free): the login prompt
        Launcher.mainScreen();
        SignalListFragment feed = feed(R.id.fragment_main_technical_analysis_button);
        ListView list = page(feed, 1);
        // A pending signal not open to Free shows the lock icon, and tapping it asks the guest to
        // log in.
        int locked = rowOf(list, s -> pending(s) && !s.getAccessLevel().contains("Free"));
        assertEquals(View.VISIBLE, row(list, locked).findViewById(R.id.imgLock).getVisibility());
        row(list, locked).performClick();
        assertEquals(feed.getString(R.string.alertSignalForbiden), shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        assertEquals(LoginActivity.class.getName(), started(feed.getActivity()));

        // a Trading Pro member: a VIP signal sends to the packages, its watch too; a Trading Pro one opens
        String pro = "pro" + System.nanoTime() + "@example.com";
        Members.signIn(pro, "TradingPro", "USER");
        feed = feed(R.id.fragment_main_technical_analysis_button);
        list = page(feed, 1);
        // For a Trading Pro member a VIP signal leads to the packages screen.
        int vip = rowOf(list, s -> pending(s) && s.getAccessLevel().equals("VIP"));
        String vipId = ((SignalAdapter) list.getAdapter()).signals.get(vip).getId();
        row(list, vip).performClick();
        assertEquals(feed.getString(R.string.alertSignalLockText, "VIP"), shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        assertEquals(PForexPackages.class.getName(), started(feed.getActivity()));
        row(list, vip).findViewById(R.id.imgStatus).performClick();
        // Watching the VIP signal is refused too, and the member ends with no watch; getOrDefault
        // covers a member who never had an entry.
        assertEquals(feed.getString(R.string.alertSignalReqNotifForbidden, "VIP"), shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
        assertEquals(Set.of(), SIGNALS.watches.getOrDefault(BackendApp.server.members.users.get(pro).id, Set.of()));
        // A locked signal that Trading Pro covers opens its detail.
        row(list, rowOf(list, s -> pending(s) && !s.getAccessLevel().contains("Free") && s.getAccessLevel().contains("TradingPro"))).performClick();
        assertEquals(SignalDetailActivity.class.getName(), started(feed.getActivity()));

        // a VIP member opens the VIP signal, and the backend gives its detail
        Members.signIn("vip" + System.nanoTime() + "@example.com", "VIP", "USER");
        feed = feed(R.id.fragment_main_technical_analysis_button);
        list = page(feed, 1);
        // The same VIP signal is found again by id, since the member's reloaded list may order it
        // differently.
        row(list, rowOf(list, s -> s.getId().equals(vipId))).performClick();
        SignalDetailActivity detail = (SignalDetailActivity) Launcher.launch(shadowOf(feed.getActivity()).getNextStartedActivity());
        SignalDetailFragment fragment = (SignalDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("data");
        // With the VIP plan the access denied layout stays hidden and the server's title shows.
        assertEquals(View.GONE, fragment.accessDeniedLayout.getVisibility());
        assertEquals(SIGNALS.signals.get(vipId).title(), fragment.titleText.getText().toString());
    }
}
