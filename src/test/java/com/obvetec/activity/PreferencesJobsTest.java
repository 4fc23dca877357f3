/*
 * Drives the app's settings, language, packages, contact, help, chat, banner, update and rating
 * screens end to end under Robolectric. Each test starts from the main screen's drawer or menu and
 * follows the intents each screen starts. Private helpers find drawer rows by their HeaderItem
 * count, take the next started intent off an activity's shadow, launch it through Launcher, and
 * hand finished results back to the screen that started them. The tests share the app's "PFPref"
 * preferences, its database and the static BackendApp.server. Tests that change the server's
 * config, the billing store's owned items or ApplicationLoader.language put them back in finally
 * blocks.
 */
package com.obvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.BillingStore;
import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.Members;
import com.obvetec.R;
import com.obvetec.model.Ad;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.services.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;
import java.util.UUID;

import android.database.DatabaseUtils;

import app.billing.BillingReceiver;
import app.database.DatabaseHelper;
import app.listener.CurrencyAdCallback;
import app.model.HeaderItem;
import app.review.ui.LanguagesFragment;
import app.review.ui.NotificationFilterFragment;
import app.review.ui.PackagesFragment;
import app.review.ui.ProfileFragment;
import app.review.ui.SoundSettingsFragment;
import app.ui.dialogs.UpdateDialogFragment;
import app.util.AppHelpers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.AdsEndpoints;
import server.MembersEndpoints;
import zendesk.chat.Chat;
import zendesk.chat.VisitorInfo;
import zendesk.messaging.MessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {

    /**
     * The same preferences file the app writes, read here to check the keys its screens store,
     * such as "lang", "SignalCustomOnOff", "shouldUpdate" and "nextTimeRate".
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PFPref", Context.MODE_PRIVATE);
    }

    /**
     * Clicks each drawer row whose HeaderItem count equals id and skips rows of other types. The
     * loop does not stop at the first match, so every row with that count gets a click, and an id
     * with no row clicks nothing.
     */
    private static void tapDrawer(Activity main, int id) {
        ListView drawer = main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof HeaderItem && ((HeaderItem) item).count == id) drawer.performItemClick(null, i, i);
        }
    }

    /** Taps the drawer row with the id and returns what it started. */
    private static Intent drawer(Activity main, int id) {
        tapDrawer(main, id);
        // The click makes the main screen start an activity, which the shadow records; this call
        // takes that intent off the record, so a later call does not return it again.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("drawer item " + id, started);
        return started;
    }

    /**
     * Runs the same search as tapDrawer without clicking, so a test can check whether a row is
     * shown at all, as the chat row 19 is before and after the plan check.
     */
    private static boolean inDrawer(Activity main, int id) {
        ListView drawer = main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof HeaderItem && ((HeaderItem) item).count == id) return true;
        }
        return false;
    }

    /**
     * Fails with the activity's name when it started nothing; otherwise it runs the started screen
     * through Launcher.launch and returns it.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        return Launcher.launch(intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Hands the finished activity's result to the one that started it, as Android does. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        // A result is handed over only after the screen has called finish, so a test that skips
        // the back press or the choice ending the screen fails here.
        assertTrue(from.isFinishing());
        // Robolectric uses the started intent to find the request the caller made, then calls the
        // caller's onActivityResult with the code and data the finished screen set.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Launcher.settle();
    }

    /**
     * Plain HTTP GET with a new OkHttp client; try-with-resources closes the response after its
     * body is read into a string.
     */
    private static String fetch(String url) throws Exception {
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return page.body().string();
        }
    }

    @Test
    public void preferencesFromTheDrawerWithItsRows() {
        Activity main = Launcher.mainScreen();
        // Preferences is started for a result, so the intent is read from the for-result record,
        // which also carries the request code.
        tapDrawer(main, 15);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8888, started.requestCode);
        Activity preferences = Launcher.launch(started.intent);
        assertTrue(preferences instanceof Preferences);
        // The default phone configuration has no side frame for settings, so each row starts its
        // own screen; the sw600dp test below gets the frame.
        assertNull(preferences.findViewById(R.id.frameSetting));
        assertEquals("Free", text(preferences, R.id.txtPackage));
        assertEquals("English", text(preferences, R.id.txtLang));
        assertEquals(TimeZone.getDefault().getDisplayName(), text(preferences, R.id.txtTimezone));
        assertEquals("1.0", text(preferences, R.id.txtVersion));
        assertEquals(preferences.getString(R.string.Login), text(preferences, R.id.txtUser));

        // The timezone row hands off to the system date settings, and the profile row opens
        // LoginActivity because no member has signed in.
        preferences.findViewById(R.id.layTimezone).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(preferences).getNextStartedActivity().getAction());
        preferences.findViewById(R.id.layProfile).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());
        preferences.findViewById(R.id.layNotification).performClick();
        Intent filter = shadowOf(preferences).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The notification row passes the filter kind as a serializable extra, compared here
        // through its string form.
        assertEquals("AllSignal", String.valueOf(filter.getSerializableExtra("type")));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsEachSettingBesideTheRows() {
        // With the sw600dp qualifier the preferences show a settings frame beside the rows,
        // holding the notification filter before any row is tapped.
        Preferences preferences = (Preferences) Launcher.launch(drawer(Launcher.mainScreen(), 15));
        android.app.FragmentManager fragments = preferences.getFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.frameSetting) instanceof NotificationFilterFragment);
        preferences.findViewById(R.id.laySoundSettings).performClick();
        Launcher.settle();
        assertTrue(fragments.findFragmentById(R.id.frameSetting) instanceof SoundSettingsFragment);
        // On the tablet a row swaps the fragment in the frame and starts no activity.
        assertNull(shadowOf(preferences).getNextStartedActivity());
        preferences.findViewById(R.id.layLang).performClick();
        Launcher.settle();
        assertTrue(fragments.findFragmentById(R.id.frameSetting) instanceof LanguagesFragment);
        preferences.findViewById(R.id.layPackage).performClick();
        Launcher.settle();
        PackagesFragment packages = (PackagesFragment) fragments.findFragmentById(R.id.frameSetting);
        // The packages list holds four plans. Tapping row 1 opens its detail with a back view, and
        // back returns to the list and clears showingDetail.
        assertEquals(4, packages.listView.getAdapter().getCount());
        packages.listView.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, packages.backView.getVisibility());
        packages.backView.performClick();
        assertFalse(packages.showingDetail);
        assertEquals(View.VISIBLE, packages.listView.getVisibility());
    }

    @Test
    public void changeTheLanguageRestartsTheMainScreenInIt() {
        // Seeds one row in "ec" and one Signal row with JSON, so the checks below can see the
        // language change empty them.
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        ContentValues event = new ContentValues();
        event.put("id", 1);
        event.put("Event", "CPI");
        db.database.insert("ec", null, event);
        ContentValues signal = new ContentValues();
        signal.put("GID", "g1");
        signal.put("category", "TechnicalAnalysis");
        signal.put("JSON", "{\"id\":1}");
        db.database.insert("Signal", null, signal);

        Activity main = Launcher.mainScreen();
        Intent toPreferences = drawer(main, 15);
        Activity preferences = Launcher.start(toPreferences);
        preferences.findViewById(R.id.layLang).performClick();
        Intent toLanguages = shadowOf(preferences).getNextStartedActivity();
        Activity languages = Launcher.start(toLanguages);
        assertTrue(languages instanceof LanguagesActivity);
        ListView list = languages.findViewById(R.id.language_list);
        assertEquals(6, list.getAdapter().getCount());

        // the current language: nothing happens
        list.performItemClick(null, 0, 0);
        assertFalse(languages.isFinishing());
        assertEquals("en", prefs().getString("lang", null));

        // Row 2 picks French: the choice is stored in the preferences as a code and a word, and
        // copied into the static ApplicationLoader.language.
        list.performItemClick(null, 2, 2);
        assertEquals("fr", prefs().getString("lang", null));
        assertEquals("Français", prefs().getString("langWord", null));
        assertEquals("fr", ApplicationLoader.language);
        // The count only covers rows whose JSON is non-empty, so Signal rows may remain as long as
        // their JSON was emptied.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.database, "ec"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.database, "Signal", "JSON <> ''"));

        try {
            // Results travel back in launch order, from languages to preferences and then from
            // preferences to main; each step first asserts that the screen has finished.
            returnResult(languages, preferences, toLanguages);
            returnResult(preferences, main, toPreferences);
            assertTrue(main.isFinishing());
            // the main screen starts again and opens the preferences, which open the languages
            Activity restarted = next(main);
            // The title comes from the French resources, showing that the screens started again
            // run in the new language.
            assertTrue(restarted instanceof LanguagesActivity);
            assertEquals("Langue", restarted.getTitle().toString());
        } finally {
            // The language is a static field shared by every test in the JVM, so it is reset even
            // when an assertion above fails.
            ApplicationLoader.language = "en";
        }
    }

    @Test
    public void soundSettingsAreKept() {
        // On the phone layout the sound row starts SoundSettingsActivity, which next launches.
        Activity preferences = Launcher.launch(drawer(Launcher.mainScreen(), 15));
        preferences.findViewById(R.id.laySoundSettings).performClick();
        Activity sound = next(preferences);
        assertTrue(sound instanceof SoundSettingsActivity);
        CompoundButton customSound = sound.findViewById(R.id.swSignalSound);
        assertTrue(customSound.isChecked());
        // The switch starts checked, and one click stores false under "SignalCustomOnOff". The
        // read uses true as its default, so a missing key would fail.
        customSound.performClick();
        assertFalse(prefs().getBoolean("SignalCustomOnOff", true));
        // A new instance of the screen reads the stored value, so its switch now starts unchecked.
        sound = Launcher.start(new Intent(preferences, SoundSettingsActivity.class));
        assertFalse(((CompoundButton) sound.findViewById(R.id.swSignalSound)).isChecked());
    }

    @Test
    public void packagesAPurchaseUnpaidAndThePlanFromTheServer() {
        // A random address gives each run its own member on the shared server, so the plan change
        // below touches no other test's user.
        String email = "buyer-" + UUID.randomUUID() + "@example.com";
        Members.signIn(email, "Free", "USER");
        MembersEndpoints.User member = BackendApp.server.members.users.get(email);
        Activity main = Launcher.mainScreen();
        Intent toPreferences = drawer(main, 15);
        Activity preferences = Launcher.start(toPreferences);
        preferences.findViewById(R.id.layPackage).performClick();
        Intent toPackages = shadowOf(preferences).getNextStartedActivity();
        PForexPackages packages = (PForexPackages) Launcher.start(toPackages);
        PackagesFragment fragment = packages.packagesFragment;
        ListView list = fragment.listView;
        // Row 1 is the "Trading Pro" plan, and row 0, the Free plan the member holds, carries the
        // selection mark.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Trading Pro", text(list.getAdapter().getView(1, null, list), R.id.txtTitle));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imgSelected).getVisibility());

        // VIP: the store answers unpaid
        list.performItemClick(null, 3, 3);
        assertEquals("VIP", text(fragment.detailView, R.id.txtTitle));
        // Buy starts the billing store's purchase action; BillingStore.answer builds the reply for
        // that intent, which is fed back as the result.
        fragment.detailView.findViewById(R.id.txtBuy).performClick();
        Intent buy = shadowOf(packages).getNextStartedActivity();
        assertEquals(BillingStore.ACTION_PURCHASE, buy.getAction());
        shadowOf(packages).receiveResult(buy, Activity.RESULT_OK, BillingStore.answer(buy));
        Launcher.settle();
        // With nothing owned the store's reply is unpaid, so a toast reports it and the profile
        // stays Free.
        assertEquals(packages.getString(R.string.msgPurchaseNotCompleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Free", ProfileFragment.currentUser.getLevel().name());

        try {
            // the store says paid, the members service does not know of it yet: still Free
            BillingStore.setOwnedForTest("VIP");
            // With VIP owned the purchase goes through the store, but the level still comes from
            // the members service, whose record says Free.
            fragment.detailView.findViewById(R.id.txtBuy).performClick();
            buy = shadowOf(packages).getNextStartedActivity();
            shadowOf(packages).receiveResult(buy, Activity.RESULT_OK, BillingStore.answer(buy));
            Launcher.settle();
            assertEquals("Free", ProfileFragment.currentUser.getLevel().name());

            // the server has the plan: the store's broadcast refreshes it
            member.plan = "VIP";
            // The plan is set on the server's record, and the receiver's broadcast makes the app
            // read the profile again, which now says VIP and moves the selection mark to row 3.
            packages.sendBroadcast(new Intent(BillingReceiver.ACTION));
            Launcher.settle();
            assertEquals("VIP", ProfileFragment.currentUser.getLevel().name());
            assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.imgSelected).getVisibility());
        } finally {
            // This runs even when an assertion fails, so the VIP ownership set above does not
            // reach later tests.
            BillingStore.setOwnedForTest();
        }
        // The first back press leaves the plan detail and the second leaves the screen;
        // returnResult then checks that it finished and hands the result to the preferences.
        packages.onBackPressed();
        packages.onBackPressed();
        returnResult(packages, preferences, toPackages);
        // The preferences refresh their package row from that result.
        assertEquals("VIP", text(preferences, R.id.txtPackage));

        // the package detail screen answers its own action
        Intent detail = new Intent("com.obvetec.action.PACKAGE_DETAIL").setPackage(packages.getPackageName());
        // The detail screen also answers its own implicit action, limited to this package, and the
        // package manager must resolve that action to PachageDetail.
        ResolveInfo info = packages.getPackageManager().resolveActivity(detail, 0);
        assertEquals(PachageDetail.class.getName(), info.activityInfo.name);
    }

    @Test
    public void contactUsLinks() {
        Activity contact = Launcher.launch(drawer(Launcher.mainScreen(), 18));
        assertTrue(contact instanceof ContactUs);
        // The rows and targets arrays pair up by index, so their orders must match. Each target is
        // the started intent's action and its decoded data, joined by one space.
        int[] rows = {R.id.layPhone, R.id.layWeb, R.id.layMail, R.id.layTwitter, R.id.layFacebook, R.id.layYoutube, R.id.layTelegram, R.id.layWhatsApp};
        String[] targets = {"android.intent.action.DIAL tel:+15550100123", "android.intent.action.VIEW https://brokerportal.example",
                "android.intent.action.SENDTO mailto:info@brokerhub.example", "android.intent.action.VIEW https://twitter.com/ExampleBroker",
                "android.intent.action.VIEW https://www.facebook.com/ExampleBroker/",
                "android.intent.action.VIEW https://www.youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID",
                "android.intent.action.VIEW https://t.me/examplebroker", "android.intent.action.VIEW https://wa.me/15550100123"};
        // The loop runs over rows.length, so a targets array shorter than rows would throw before
        // comparing.
        for (int i = 0; i < rows.length; i++) {
            contact.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(contact).getNextStartedActivity();
            assertEquals(targets[i], intent.getAction() + " " + Uri.decode(intent.getDataString()));
        }
    }

    /**
     * The prefix every FAQ address carries; each check appends the host and path it expects for
     * the current language.
     */
    private static final String FAQ_REDIRECT = "https://root.altdomain.example/redirect.php?pfxDomain=altdomain.example&r=";

    @Test
    public void faqAndTerms() throws Exception {
        Activity main = Launcher.mainScreen();
        // The FAQ screen is found through its implicit action, limited to this package, and then
        // launched by the class the package manager names.
        Intent faq = new Intent("com.obvetec.action.FAQ").setPackage(main.getPackageName());
        ResolveInfo info = main.getPackageManager().resolveActivity(faq, 0);
        // setClassName changes faq itself and returns it, so faq is explicit from here on and the
        // later launch under "ka" reuses the same component.
        Activity page = Launcher.launch(faq.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        assertTrue(page instanceof FAQ);
        // the resources name an alternative domain, so the page goes through its redirect
        assertEquals(FAQ_REDIRECT + "brokerhub.example/support/faq/?pfxAssist=true", shadowOf((android.webkit.WebView) page.findViewById(R.id.wvFaq)).getLastLoadedUrl());
        ApplicationLoader.language = "ka";
        try {
            // A second launch under the new language loads a different host behind the same
            // redirect prefix.
            page = Launcher.launch(faq);
            assertEquals(FAQ_REDIRECT + "ge.brokerhub.example/support/faq/?pfxAssist=true", shadowOf((android.webkit.WebView) page.findViewById(R.id.wvFaq)).getLastLoadedUrl());
        } finally {
            ApplicationLoader.language = "en";
        }

        // Drawer id 17 starts the agreement screen.
        Activity terms = Launcher.launch(drawer(main, 17));
        assertTrue(terms instanceof PForexAgreement);
        String url = shadowOf((android.webkit.WebView) terms.findViewById(R.id.wvAgreement)).getLastLoadedUrl();
        assertEquals(ApplicationLoader.agreementAddress, url);
        // The same address is fetched over HTTP, and its page must contain the terms heading.
        assertTrue(fetch(url).contains("Terms and privacy"));
        // The toolbar's home item finishes the screen.
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }

    /** The visitor the chat service was told of, if any. */
    private static VisitorInfo visitor() {
        // The chat library's providers are null before it is set up, and that case is reported as
        // no visitor.
        return Chat.INSTANCE.providers() == null ? null : Chat.INSTANCE.providers().profileProvider().getVisitorInfo();
    }

    @Test
    public void liveChatWithTheMembersDetails() {
        Activity main = Launcher.mainScreen();
        // A guest sees chat row 19 in the drawer.
        assertTrue(inDrawer(main, 19));
        VisitorInfo before = visitor();
        Activity chat = Launcher.launch(drawer(main, 19));
        assertTrue(chat instanceof MessagingActivity);
        // Opening the chat as a guest must not set a visitor. assertSame checks that the very
        // object, null included, is unchanged.
        assertSame(before, visitor());

        // A random address makes each run sign in a new member.
        String email = "chat-" + UUID.randomUUID() + "@example.com";
        Members.signIn(email, "Free", "USER");
        main = Launcher.mainScreen();
        // The chat menu item starts the chat straight from the main screen's options menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat));
        chat = next(main);
        assertTrue(chat instanceof MessagingActivity);
        assertEquals(email, visitor().getEmail());
        // The first child of the chat screen's content root must be a TextView whose text includes
        // the member's email.
        assertTrue(((TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().contains(email));

        // the member's broker account has no email: the next plan check takes it, the chat goes
        MembersEndpoints.User member = BackendApp.server.members.users.get(email);
        member.broker = "Northwind FX";
        member.hasEmail = false;
        // Zeroing "LastPlanCheck" makes the next main screen run the plan check, which reads the
        // broker record changed above.
        prefs().edit().putLong("LastPlanCheck", 0).commit();
        // The first launch is left to run the check; the drawer of the second must no longer hold
        // row 19.
        Launcher.mainScreen();
        main = Launcher.mainScreen();
        assertFalse(inDrawer(main, 19));
    }

    /** Runs the clock (the image loader batches its answers on it) until the banner slides in. */
    private static void waitForBanner(View slot) throws InterruptedException {
        // The main looper first jumps 1400 ms. Each later round sleeps 100 ms of real time, so
        // background loads can finish, then advances the looper 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // After at most 50 rounds, about 5 s of real waiting and 12.5 s of looper time, the wait
        // gives up and the assertion below fails.
        for (int i = 0; i < 50 && slot.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Launcher.settle();
        }
        // the impression is posted as the banner shows: let it reach the server
        Launcher.settle();
        assertEquals(View.VISIBLE, slot.getVisibility());
    }

    /**
     * Sums the impression counters of every banner the server holds, so totals can be compared
     * before and after a screen shows one.
     */
    private static int impressions() {
        int all = 0;
        for (AdsEndpoints.Banner banner : BackendApp.server.ads.banners) all += banner.impressions.get();
        return all;
    }

    @Test
    public void bannersOfTheMainAndConverterScreensWithImpressionAndClick() throws Exception {
        Activity main = Launcher.mainScreen();
        waitForBanner(main.findViewById(R.id.layAds));
        // The count is taken after the main screen's banner has shown and settled, so only the
        // converter's impression changes it.
        int impressions = impressions();
        Activity converter = Launcher.launch(drawer(main, 11));
        assertTrue(converter instanceof CurrencyConverterActivity);
        waitForBanner(converter.findViewById(R.id.layAds));
        // Exactly one new impression is counted across all banners.
        assertEquals(impressions + 1, impressions());
        View banner = converter.findViewById(R.id.imgAds);
        // The image's tag is the Ad the slot shows, and its banner id finds the server's record to
        // check the position and counts.
        AdsEndpoints.Banner shown = BackendApp.server.ads.banner(((Ad) banner.getTag()).getBannerid());
        assertEquals("BOTTOM", shown.position);
        int clicks = shown.clicks.get();
        banner.performClick();
        Launcher.settle();
        // A click starts an intent whose data is the banner's url and adds one click on the
        // server.
        assertEquals(shown.url, shadowOf(converter).getNextStartedActivity().getDataString());
        assertEquals(clicks + 1, shown.clicks.get());

        // no banner for the position and language: the slot keeps the one it has
        Object ad = banner.getTag();
        ApplicationLoader.language = "ru";
        try {
            // Asks for a bottom banner under language "ru" through the same callback the converter
            // uses. The language is reset in finally even if the request throws.
            AppHelpers.requestAd(new CurrencyAdCallback((CurrencyConverterActivity) converter), BannerPosition.BOTTOM, converter);
            Launcher.settle();
        } finally {
            ApplicationLoader.language = "en";
        }
        // The tag must still be the very same Ad object, so no reply replaced it.
        assertSame(ad, banner.getTag());
    }

    @Test
    public void updateDialogsAndTheRatePrompt() {
        try {
            // A critical version of 2 makes the update forced for this build, and the main screen
            // shows the dialog under tag "abc".
            BackendApp.server.config.criticalVersion = 2;
            Activity main = Launcher.mainScreen();
            UpdateDialogFragment update = (UpdateDialogFragment) main.getFragmentManager().findFragmentByTag("abc");
            View dialog = update.getDialog().findViewById(R.id.txtUpdate).getRootView();
            assertEquals(View.GONE, dialog.findViewById(R.id.txtLater).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtExit).getVisibility());
            // A forced dialog has no later button, shows exit and cannot be cancelled.
            assertFalse(update.isCancelable());
            assertTrue(prefs().getBoolean("shouldUpdate", false));
            // Update opens the store listing and clears the "shouldUpdate" flag that was set when
            // the dialog showed.
            dialog.findViewById(R.id.txtUpdate).performClick();
            assertEquals("market://details?id=com.obvetec", shadowOf(main).getNextStartedActivity().getDataString());
            assertFalse(prefs().getBoolean("shouldUpdate", true));

            // optional: "never" for this version keeps it away
            BackendApp.server.config.criticalVersion = 1;
            // Critical version 1 with latest version 3 makes the update optional, so exit is
            // hidden.
            BackendApp.server.config.lastVersion = 3;
            main = Launcher.mainScreen();
            update = (UpdateDialogFragment) main.getFragmentManager().findFragmentByTag("abc");
            dialog = update.getDialog().findViewById(R.id.txtUpdate).getRootView();
            assertEquals(View.GONE, dialog.findViewById(R.id.txtExit).getVisibility());
            // Never stores the latest version, 3, under "lastNever", and a new main screen then
            // shows no dialog for that version.
            dialog.findViewById(R.id.txtNever).performClick();
            assertEquals(3, prefs().getInt("lastNever", -1));
            main = Launcher.mainScreen();
            assertNull(main.getFragmentManager().findFragmentByTag("abc"));
        } finally {
            // The shared server config goes back to version 1 in both fields even if an assertion
            // fails.
            BackendApp.server.config.criticalVersion = 1;
            BackendApp.server.config.lastVersion = 1;
        }

        // the rate prompt, once its time has come: later, then rate
        prefs().edit().putLong("nextTimeRate", System.currentTimeMillis() - 1).commit();
        // With "nextTimeRate" one millisecond in the past, the prompt is due on this launch.
        Activity main = Launcher.mainScreen();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button postpones the prompt.
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Launcher.settle();
        // 99 * 3600 * 1000 ms is 356,400,000 ms, or 99 hours, so the stored time for the next
        // prompt must lie more than 99 hours ahead.
        assertTrue(prefs().getLong("nextTimeRate", 0) > System.currentTimeMillis() + 99 * 3600 * 1000L);
        prefs().edit().putLong("nextTimeRate", System.currentTimeMillis() - 1).commit();
        main = Launcher.mainScreen();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the prompt is made due again, the positive button opens the store listing and sets
        // "rateApp" to false.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertEquals("market://details?id=com.obvetec", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean("rateApp", true));
    }
}
