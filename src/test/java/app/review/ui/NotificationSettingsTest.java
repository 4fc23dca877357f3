/*
 * Robolectric tests drive the notification filter screen the way a member does and check what each
 * choice leaves in the local database, the PFPref shared preferences and the server's saved
 * settings. openFilter reaches the screen from the drawer, taking the fragment placed beside the
 * preference list in two-pane layouts or the one opened in FilterActivity otherwise. tap, toggle
 * and symbols move through the fragment's header, root and content lists, and handleBack steps
 * back one level. The shown and rows helpers query the database tables directly, so assertions see
 * what the screen stored. The tests cover the first catalogue load, saving and reading back, the
 * plan's symbol limit, the rule that each choice keeps one item, and a guest's read-only screen.
 */
package app.review.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.Members;
import com.obvetec.R;
import com.obvetec.activity.FilterActivity;
import com.obvetec.activity.MainActivity;
import com.obvetec.activity.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.database.DatabaseHelper;
import app.model.HeaderItem;
import app.model2.NavigationItem;
import server.MembersEndpoints;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /** From the program's start: drawer → Setting → Notifications; the filter screen once it has loaded. */
    private static NotificationFilterFragment openFilter() {
        Activity main = Launcher.mainScreen();
        ListView drawer = main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Every drawer header item whose count field equals 15 is clicked.
            if (item instanceof HeaderItem && ((HeaderItem) item).count == 15) drawer.performItemClick(null, i, i);
        }
        Activity preferences = Launcher.launch(shadowOf(main).getNextStartedActivity());
        // two-pane: the notification settings open beside the list; single-pane: in FilterActivity
        NotificationFilterFragment fragment = ((Preferences) preferences).notificationFragment;
        if (fragment == null) {
            preferences.findViewById(R.id.layNotification).performClick();
            // In single-pane layouts the Notifications row starts FilterActivity, and its
            // filterFragment is used instead.
            fragment = ((FilterActivity) Launcher.launch(shadowOf(preferences).getNextStartedActivity())).filterFragment;
        }
        assertEquals(View.VISIBLE, fragment.headList.getVisibility());
        return fragment;
    }

    /** Taps a row of a list as the user does. */
    private static void tap(ListView list, int position) {
        // The click carries a row view built by the adapter, as a real touch would, and settles
        // after so any resulting work finishes.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Launcher.settle();
    }

    /** The show (or notify) switch of the list's row that reads name. */
    private static CompoundButton toggle(ListView list, String name, boolean notify) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter. The first row whose filter_content_text
            // matches supplies filter_content_switch2 for notify or filter_content_switch for
            // show.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.filter_content_text)).getText().toString().equals(name))
                return row.findViewById(notify ? R.id.filter_content_switch2 : R.id.filter_content_switch);
        }
        throw new AssertionError(name + " not listed");
    }

    /** Opens the symbols of a category: header row 0, then the category. */
    private static ListView symbols(NotificationFilterFragment f, int category) {
        // Header row 0 opens the symbol categories, and the category tap fills contentList with
        // that category's symbols.
        tap(f.headList, 0);
        tap(f.rootList, category);
        return f.contentList;
    }

    private static String shown(String table, String id) {
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database
                .rawQuery("SELECT group_concat(" + id + ") FROM (SELECT " + id + " FROM " + table + " WHERE show=1 ORDER BY " + id + ")", null);
        c.moveToFirst();
        String ids = c.getString(0);
        c.close();
        return ids;
    }

    private static int rows(String table) {
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static SharedPreferences prefs() {
        // These are the app's private PFPref preferences, which the screens read and write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PFPref", Context.MODE_PRIVATE);
    }

    private static String dialogMessage() {
        // The message comes from the most recently shown alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theCatalogueIsLoadedWhenTheFilterFirstOpens() {
        NotificationFilterFragment filter = openFilter();
        // These are the catalogue's table sizes after the first opening has loaded it.
        assertEquals(6, rows("SYMBOLS"));
        assertEquals(9, rows("timeframes"));
        assertEquals(6, rows("patternTypes"));
        assertEquals(6, rows("binaryPatterns"));
        assertEquals(2, rows("binaryTypes"));
        assertEquals(10, rows("countries"));
        // Three symbols are shown by default before anyone changes anything.
        assertEquals("BTCUSD,EURUSD,GBPUSD", shown("SYMBOLS", "id"));
        assertEquals("ALL", prefs().getString("TechnicalAnalysis", null));
        // M1 on a chart pattern is for VIP (8), H1 for every plan
        Map<Integer, Integer> triangle = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAccessLevels("Triangle");
        assertEquals(Integer.valueOf(8), triangle.get(1));
        assertEquals(Integer.valueOf(15), triangle.get(5));

        // the catalogue as the screens read it: symbol categories and pattern groups by name
        tap(filter.headList, 0);
        assertEquals("Forex", ((TextView) filter.rootList.getAdapter().getView(0, null, filter.rootList).findViewById(R.id.filter_text)).getText());
        assertEquals("Cryptocurrencies", ((TextView) filter.rootList.getAdapter().getView(1, null, filter.rootList).findViewById(R.id.filter_text)).getText());
        // handleBack returns to the header list, so that the next header can be tapped.
        filter.handleBack();
        tap(filter.headList, 3);
        // Header 3 lists the pattern groups, two of them, with Breakout first.
        assertEquals(2, filter.rootList.getAdapter().getCount());
        assertEquals("Breakout", ((TextView) filter.rootList.getAdapter().getView(0, null, filter.rootList).findViewById(R.id.filter_text)).getText());

        // the signal pages come from the catalogue: the signals section now has its page, whose
        // filter button opens this screen for technical analysis
        MainActivity main = (MainActivity) Launcher.mainScreen();
        SignalListFragment signals = (SignalListFragment) ((MainFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).currentFragment;
        // The signals section's pageSymbols now comes from the loaded catalogue.
        assertEquals(Arrays.asList("SettingHeadSymbol", "ALL"), signals.pageSymbols);
        // The pager page tagged pagerItem1 holds the filter button, and its intent must carry
        // TechnicalAnalysis as its type.
        signals.viewPager.findViewWithTag("pagerItem1").findViewById(R.id.imgEditFilter).performClick();
        assertEquals(NavigationItem.TechnicalAnalysis, shadowOf(main).getNextStartedActivity().getSerializableExtra("type"));
    }

    @Test
    public void aMembersChoicesAreSavedAndReadBack() {
        Members.signIn("settings-saver@example.com", "TradingPro", "USER");
        // The server's user record is fetched for its id, which keys the saved settings below.
        MembersEndpoints.User member = BackendApp.server.members.users.get("settings-saver@example.com");
        NotificationFilterFragment filter = openFilter();

        toggle(symbols(filter, 0), "USDJPY", false).setChecked(true);
        // Two backs go from the symbols back to the categories and then to the header list.
        filter.handleBack();
        filter.handleBack();
        tap(filter.headList, 1);
        toggle(filter.contentList, "M1", false).setChecked(true);
        filter.handleBack();
        tap(filter.headList, 2);
        tap(filter.rootList, 1); // Chart Patterns
        // Only the notify switch is turned off, so Triangle drops out of patternIdsNotify.
        toggle(filter.contentList, "Triangle", true).setChecked(false);
        filter.handleBack();
        filter.handleBack();
        tap(filter.headList, 4);
        // The saved values below show quality index 2 stored as 70, and pip indices 1 and 7 stored
        // as 3 and 100.
        filter.qualityRangeBar.setThumbIndices(2, 6);
        filter.pipRangeBar.setThumbIndices(1, 7);
        // Tokyo and the small candle size are clicked off, so they are missing from sessions and
        // candleSizes.
        filter.tokyoCheck.performClick();
        filter.smallCheck.performClick();
        filter.handleBack();
        tap(filter.headList, 5);
        filter.rootView.findViewById(R.id.chkImp1).performClick();
        filter.rootView.findViewById(R.id.chkRem2).performClick();
        filter.handleBack();
        assertFalse(filter.handleBack()); // leaving the screen saves
        Launcher.settle();

        Map<String, Object> saved = BackendApp.server.settings.saved.get(member.id);
        // Array equality is ordered, so USDJPY must come after the two Forex defaults and ahead of
        // BTCUSD.
        assertArrayEquals(new String[]{"EURUSD", "GBPUSD", "USDJPY", "BTCUSD"}, (String[]) saved.get("symbolIds"));
        assertArrayEquals(new String[]{"1", "3", "4", "5", "6", "7"}, (String[]) saved.get("timeframeIds"));
        assertFalse(Arrays.asList((String[]) saved.get("patternIdsNotify")).contains("Triangle"));
        assertEquals(70, saved.get("minQuality"));
        assertEquals(3, saved.get("minPip"));
        assertEquals(100, saved.get("maxPip"));
        assertArrayEquals(new String[]{"LONDON", "NEWYORK", "SYDNEY"}, (String[]) saved.get("sessions"));
        assertArrayEquals(new String[]{"M", "L"}, (String[]) saved.get("candleSizes"));
        assertArrayEquals(new int[]{1, 2, 3}, (int[]) saved.get("ecImportance"));
        assertArrayEquals(new int[]{1, 2}, (int[]) saved.get("ecReminder"));
        // The server's lastUpdate is kept locally as lastSettingUpdate.
        assertEquals(saved.get("lastUpdate"), prefs().getLong("lastSettingUpdate", -1));
        assertEquals(Set.of(1, 2, 3), BackendApp.server.calendar.importance.get(member.id)); // the calendar's levels

        // another device saves later (a quality above the app's last step, 90, included): the
        // next opening reads it back
        Map<String, String> form = new HashMap<>(Map.of("symbolIds", "GBPUSD,ETHUSD", "symbolIdsNotify", "ETHUSD",
                "timeframeIds", "7", "timeframeIdsNotify", "7", "patternIds", "Doji,MACross", "patternIdsNotify", "Doji",
                "sessions", "LONDON", "candleSizes", "L", "ecImportance", "3", "ecReminder", ""));
        // Map.of takes at most ten pairs, so the remaining three fields are added with putAll.
        form.putAll(Map.of("minQuality", "95", "minPip", "0", "maxPip", "999999999"));
        long later = (Long) BackendApp.server.settings.save(member, form).get("lastUpdate");
        // Reopening the filter picks up the newer save, and the local timestamp becomes the
        // server's.
        filter = openFilter();
        assertEquals(later, prefs().getLong("lastSettingUpdate", -1));
        assertEquals("ETHUSD,GBPUSD", shown("SYMBOLS", "id"));
        assertEquals("7", shown("timeframes", "id"));
        // symbolsFilter keeps the form's order, while shown() sorts the ids.
        assertEquals("GBPUSD,ETHUSD", prefs().getString("symbolsFilter", null));
        assertEquals("LONDON", prefs().getString("session", null));
        assertEquals("3", prefs().getString("ecImportance", null));
        tap(filter.headList, 4);
        // A quality of 95, above the last step of 90, lands on the last index, 6. A minPip of 0
        // lands on index 0, and 999999999 lands on the last pip index, 9.
        assertEquals(6, filter.settings.minQualityIndex);
        assertEquals(0, filter.settings.minPipIndex);
        assertEquals(9, filter.settings.maxPipIndex);
        assertFalse(filter.tokyoCheck.isChecked());
        assertTrue(filter.longCheck.isChecked() && !filter.mediumCheck.isChecked());
    }

    @Test
    public void theSymbolCountIsHeldToThePlanAndAdminsAreExempt() {
        Members.signIn("settings-free@example.com", "Free", "USER");
        NotificationFilterFragment filter = openFilter();
        ListView forex = symbols(filter, 0);
        CompoundButton usdjpy = toggle(forex, "USDJPY", false);
        // The switch is flipped back and an alert names the limit.
        usdjpy.setChecked(true); // a fourth symbol on the Free plan (3)
        assertFalse(usdjpy.isChecked());
        assertEquals("You can choose up to 3 symbols with the Free plan.", dialogMessage());
        assertEquals("BTCUSD,EURUSD,GBPUSD", shown("SYMBOLS", "id"));

        // The same test signs in again as an admin on the same Free plan, and the limit no longer
        // applies.
        Members.signIn("settings-admin@example.com", "Free", "ADMIN");
        filter = openFilter();
        toggle(symbols(filter, 0), "USDJPY", false).setChecked(true);
        toggle(filter.contentList, "AUDUSD", false).setChecked(true);
        // Five symbols are shown, two more than the Free limit.
        assertEquals("AUDUSD,BTCUSD,EURUSD,GBPUSD,USDJPY", shown("SYMBOLS", "id"));
    }

    @Test
    public void eachChoiceKeepsOneItemAndRemindersNeedACountry() {
        Members.signIn("settings-one@example.com", "VIP", "USER");
        NotificationFilterFragment filter = openFilter();
        // symbols: the last one shown stays
        ListView forex = symbols(filter, 0);
        toggle(forex, "EURUSD", false).setChecked(false);
        // Unchecking these two Forex symbols leaves BTCUSD as the only symbol shown.
        toggle(forex, "GBPUSD", false).setChecked(false);
        filter.handleBack();
        CompoundButton btc = toggle(symbols(filter, 1), "BTCUSD", false);
        // Unchecking the last shown symbol is refused and the switch stays on.
        btc.setChecked(false);
        assertTrue(btc.isChecked());
        assertEquals("BTCUSD", shown("SYMBOLS", "id"));
        filter.handleBack();
        filter.handleBack();

        // sessions and candle sizes: the last box checked stays checked
        tap(filter.headList, 4);
        filter.tokyoCheck.performClick();
        filter.londonCheck.performClick();
        filter.newYorkCheck.performClick();
        filter.sydneyCheck.performClick();
        // Sydney is the last box clicked in the run and the one left checked.
        assertTrue(filter.sydneyCheck.isChecked());
        assertEquals("At least one item must be selected", ShadowToast.getTextOfLatestToast());
        filter.smallCheck.performClick();
        filter.mediumCheck.performClick();
        filter.longCheck.performClick();
        assertTrue(filter.longCheck.isChecked());
        // The settings model agrees with the boxes: only session 4 and candle size 4 remain
        // enabled.
        assertFalse(filter.settings.isSessionEnabled(1) || filter.settings.isSessionEnabled(2) || filter.settings.isSessionEnabled(3));
        assertTrue(filter.settings.isSessionEnabled(4) && filter.settings.isCandleSizeEnabled(4));
        filter.handleBack();

        // importance: the last level checked stays checked
        tap(filter.headList, 5);
        CompoundButton imp2 = filter.rootView.findViewById(R.id.chkImp2);
        CompoundButton imp3 = filter.rootView.findViewById(R.id.chkImp3);
        imp2.performClick();
        imp3.performClick();
        assertTrue(imp3.isChecked());
        assertTrue(filter.settings.isImportanceEnabled(3));
        // Refusing the last importance level shows the alertSelectOneText message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertSelectOneText), dialogMessage());

        // reminders: off with the last level, and not on again while no country is notified
        filter.rootView.findViewById(R.id.chkRem1).performClick();
        assertFalse(filter.reminderSwitch.isChecked());
        filter.rootView.findViewById(R.id.txtSelectCountries).performClick();
        // Notify is turned off for both countries, which leaves none notified.
        toggle(filter.countryList, "United States", true).setChecked(false);
        toggle(filter.countryList, "European Union", true).setChecked(false);
        filter.handleBack();
        filter.reminderSwitch.performClick();
        assertFalse(filter.reminderSwitch.isChecked());
        // Turning reminders back on is refused with the alertSelectOneCountryText message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertSelectOneCountryText), dialogMessage());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aGuestCannotChangeTheFilters() {
        // Without a sign-in the screen is opened as a guest.
        NotificationFilterFragment filter = openFilter();
        assertTrue(filter.getActivity() instanceof Preferences); // the two-pane host
        CompoundButton usdjpy = toggle(symbols(filter, 0), "USDJPY", false);
        usdjpy.setChecked(true);
        assertFalse(usdjpy.isChecked());
        // The guest's symbol change is undone, and the alert shows alertChangeForbiden.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertChangeForbiden), dialogMessage());
        filter.handleBack();
        filter.handleBack();
        tap(filter.headList, 4);
        filter.tokyoCheck.performClick();
        filter.qualityRangeBar.setThumbIndices(4, 6);
        assertTrue(filter.tokyoCheck.isChecked());
        // Neither the click nor the range bar change took effect: Tokyo stays checked, the quality
        // index stays 0, and the guest dialog is shown instead.
        assertEquals(0, filter.settings.minQualityIndex);
        assertTrue(filter.guestDialog.isShowing());
        assertEquals("BTCUSD,EURUSD,GBPUSD", shown("SYMBOLS", "id"));
    }
}
