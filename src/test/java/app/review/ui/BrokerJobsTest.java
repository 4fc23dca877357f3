/*
 * Robolectric tests of the broker screens run against the in-process test backend, whose review
 * endpoints (REVIEWS) hold the reviews, brokers, accounts, balances and withdrawals that the app
 * reads and writes. Each test reaches screens as a user or another app would: through the drawer,
 * by launching an activity, or by resolving a manifest action, then follows started intents with
 * next or the shadow's getNextStartedActivity. Launcher.settle and waitFor run the looper and
 * background work before assertions. The tests cover paged filter tabs and search, the review
 * detail and its tablet pane, rebate and account-moving lists, adding a broker account, and the
 * withdrawal checks made on the screen and on the server.
 */
package app.review.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.Members;
import com.obvetec.R;
import com.obvetec.activity.FilterBrokerActivity;
import com.obvetec.activity.ForexBrokersActivity;
import com.obvetec.activity.RebateActivity;
import com.obvetec.activity.ReviewDetailActivity;
import com.obvetec.model.Broker;
import com.obvetec.model.template.Review;
import com.obvetec.services.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapter.BinaryOptionReviewAdapter;
import app.adapter.BrokerReviewAdapter;
import app.adapter.BrokerReviewAdapter2;
import app.model.HeaderItem;
import app.ui.dialogs.HelpDialogFragment;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ReviewEndpoints;

@RunWith(RobolectricTestRunner.class)
public class BrokerJobsTest {

    /**
     * Shared with every test in the run, so data added here, such as the ru reviews and member
     * balances, stays for later tests.
     */
    private static final ReviewEndpoints REVIEWS = BackendApp.server.review;

    /** The main screen of a program whose language setting is lang. */
    private static Activity mainScreenIn(String lang) {
        // commit rather than apply, so the language is stored before the main screen reads it; the
        // static language field is set too for code that reads it directly.
        RuntimeEnvironment.getApplication().getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit().putString("lang", lang).commit();
        ApplicationLoader.language = lang;
        return Launcher.mainScreen();
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the source activity in the message when nothing was started, instead of a
        // null pointer inside Launcher.
        assertNotNull("nothing started from " + from, intent);
        return Launcher.launch(intent);
    }

    /** Starts the activity the manifest declares for the action, as another app would. */
    private static Activity startAction(String action, Intent extras) {
        // setPackage restricts resolution to this app's activities; the resolved class is then set
        // explicitly so Launcher starts exactly that activity with the extras.
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtras(extras);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Launcher.launch(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Runs the main looper (and the detail screen's worker threads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 50 rounds of 100 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            Launcher.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String fetch(String url) throws Exception {
        // A real HTTP request through OkHttp to a URL the app built; try-with-resources closes the
        // response.
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return page.body().string();
        }
    }

    private static List<String> names(List<? extends Review> reviews) {
        List<String> names = new ArrayList<>();
        // Reviews are compared by focus keyword, which the backend's test data sets to the broker
        // name.
        for (Review review : reviews) names.add(review.getFocusKeyWord());
        return names;
    }

    private static List<String> tab(ReviewListFragment2 directory, int position) {
        // brokerTasks holds one list per directory tab, indexed by tab position.
        return names(((BrokerReviewAdapter) directory.brokerTasks[position].listView.getAdapter()).reviews);
    }

    /**
     * Returns the backend's own record for a review by language and focus keyword, so screens can
     * be compared with server values; an unknown name fails the test.
     */
    private static ReviewEndpoints.Review stored(String language, String name) {
        for (ReviewEndpoints.Review review : REVIEWS.reviews) {
            if (review.language.equals(language) && review.fields.get("focusKeyWord").equals(name)) return review;
        }
        throw new AssertionError(name);
    }

    /**
     * Collects every TextView's text under group depth-first in child order, so in the result a
     * row's label is directly followed by its value.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) texts.addAll(texts((ViewGroup) child));
            else if (child instanceof TextView) texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    @Test
    public void persianBrokersFromTheDrawerWithTheirLinks() throws Exception {
        Activity main = mainScreenIn("fa");
        ListView drawer = main.findViewById(R.id.drawer);
        int item = 0;
        while (!(drawer.getAdapter().getItem(item) instanceof HeaderItem) || ((HeaderItem) drawer.getAdapter().getItem(item)).count != 4) item++;
        drawer.performItemClick(null, item, item);
        Activity brokers = next(main);
        // In Persian the brokers activity hosts the Farsi broker fragment rather than the review
        // directory.
        assertTrue(((ForexBrokersActivity) brokers).getSupportFragmentManager().findFragmentById(R.id.frameMain) instanceof BrokerFarsiFragment);

        ListView list = brokers.findViewById(R.id.lstContent);
        assertEquals(REVIEWS.farsiBrokers.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Northwind FX", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // The open-account and help buttons start view intents with the broker's links; the
        // move-account button opens a help dialog instead.
        row.findViewById(R.id.txtOpenAccount).performClick();
        assertEquals("http://www.northwind-fx.example/open", shadowOf(brokers).getNextStartedActivity().getDataString());
        row.findViewById(R.id.txtHelp).performClick();
        assertEquals("http://www.northwind-fx.example/guide", shadowOf(brokers).getNextStartedActivity().getDataString());
        row.findViewById(R.id.txtMoveAccount).performClick();
        Launcher.settle();
        HelpDialogFragment help = (HelpDialogFragment) brokers.getFragmentManager().findFragmentByTag("hh");
        // The URL loaded in the dialog's web view is fetched from the backend, so the test checks
        // the page content and not only the address.
        assertTrue(fetch(shadowOf(help.webView).getLastLoadedUrl()).contains("Move your Northwind FX account"));
    }

    @Test
    public void reviewDirectoryPagesEachFilterTabAndSearches() {
        Activity main = mainScreenIn("en");
        // A page size of 2 makes each list take more than one request: the first tab's three
        // reviews arrive as 2 then 1.
        main.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit().putInt("pageSize", 2).commit();
        ForexBrokersActivity brokers = (ForexBrokersActivity) Launcher.launch(new Intent(main, ForexBrokersActivity.class));
        ReviewListFragment2 directory = brokers.brokersFragment;
        // The first two tabs load completely, past their page size, without any scrolling.
        assertEquals(List.of("Northwind FX", "Bluepeak Markets", "Coral Trade"), tab(directory, 0));
        assertEquals(List.of("Northwind FX", "Coral Trade"), tab(directory, 1));
        // the last tabs page on after the first ones have reached their ends
        directory.viewPager.setCurrentItem(3, false);
        Launcher.settle();
        assertEquals(List.of("Northwind FX", "Bluepeak Markets"), tab(directory, 2));
        // Tab 3 holds the same three reviews as tab 0, in a different order.
        assertEquals(List.of("Coral Trade", "Northwind FX", "Bluepeak Markets"), tab(directory, 3));

        // Two parents up from the list is the tab page, which holds that tab's filter and search
        // controls.
        View page = (View) directory.brokerTasks[3].listView.getParent().getParent();
        page.findViewById(R.id.imgEditFilter).performClick();
        ((EditText) page.findViewById(R.id.etxtSearch)).setText("blue");
        page.findViewById(R.id.imgStartSearch).performClick();
        Launcher.settle();
        ListView results = page.findViewById(R.id.lstSearch);
        // The lower-case query matches a name starting with a capital, so the search ignores case.
        assertEquals(List.of("Bluepeak Markets"), names(((BrokerReviewAdapter) results.getAdapter()).reviews));
        View row = results.getAdapter().getView(0, null, results);
        row.findViewById(R.id.btnVisit).performClick();
        assertEquals("http://www.bluepeak-markets.example/", shadowOf(brokers).getNextStartedActivity().getDataString());
        // The first back press hides the search results instead of closing the activity.
        brokers.onBackPressed();
        assertFalse(brokers.isFinishing());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void reviewDetailShowsTheReviewsTablesBoxesAndVideo() throws Exception {
        Activity main = mainScreenIn("en");
        ForexBrokersActivity brokers = (ForexBrokersActivity) Launcher.launch(new Intent(main, ForexBrokersActivity.class));
        ListView all = brokers.brokersFragment.brokerTasks[0].listView;
        // Clicking the second row of the first tab starts the detail activity, since a phone
        // layout has no detail pane.
        all.getAdapter().getView(1, null, all).performClick();
        Activity detail = next(brokers);
        assertTrue(detail instanceof ReviewDetailActivity);
        DetailFragment review = (DetailFragment) ((AppCompatActivity) detail).getSupportFragmentManager().findFragmentById(R.id.frameMain);
        // Five tables and twelve boxes are this review's full detail; the fragment fills them from
        // worker threads, hence the wait.
        waitFor(() -> review.tablesLayout.getChildCount() == 5 && review.boxesLayout.getChildCount() == 12);

        ReviewEndpoints.Review bluepeak = stored("en", "Bluepeak Markets");
        assertEquals("Bluepeak Markets review", review.titleView.getText().toString());
        // The rating shown is the stored pforexRate divided by 10, so a stored 45 shows as 4.5.
        assertEquals(String.valueOf((Integer) bluepeak.fields.get("pforexRate") / 10.0), review.rateView.getText().toString());
        List<String> top = texts(review.topContentLayout);
        // The list itself is the failure message, so a failed check shows what was on screen.
        assertTrue(top.toString(), top.containsAll(List.of("www.bluepeak-markets.example", "2009", "London", "250", "200", "Move your Bluepeak Markets account:\nsend us your account number")));
        List<String> tables = texts(review.tablesLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) titles.add(((TextView) review.tablesLayout.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        // Table titles are read from each table's txtTitle in child order.
        assertEquals(List.of("spec", "accountType", "tradingType", "platform", "payment"), titles);
        // the spec table and one row per detail of the review: Scalping is not one of Bluepeak's
        assertEquals(List.of("Scalping", "\uf00d"), tables.subList(tables.indexOf("Scalping"), tables.indexOf("Scalping") + 2));
        assertEquals(List.of("MetaTrader 5", "\uf00c"), tables.subList(tables.indexOf("MetaTrader 5"), tables.indexOf("MetaTrader 5") + 2));
        assertTrue(texts(review.boxesLayout).contains("Bluepeak Markets is a broker founded in 2009."));
        // The video address is built from the alternate domain and the review's id.
        assertEquals("http://" + ApplicationLoader.altDomain + "/video/" + bluepeak.fields.get("id") + ".mp4", review.videoFragment.mainUrl);
        // the server serves the logo, the poster and the video, which the player takes (the image
        // loader batches its answers on the clock)
        waitFor(() -> {
            // Each round also advances the main looper's clock by 250 ms, in addition to waitFor's
            // own settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return review.logoView.getDrawable() != null && review.videoFragment.posterImage.getDrawable() != null
                    && !review.videoFragment.exoPlayer.getCurrentTracks().isEmpty();
        });
        // A reported duration of 1000 ms shows the player read the served video file.
        assertEquals(1000, review.videoFragment.exoPlayer.getDuration());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheDirectoryBesideTheDetailAndSharesIt() throws Exception {
        // The sw600dp qualifier selects the tablet layout, where the directory holds a detail
        // pane.
        Activity main = mainScreenIn("en");
        ForexBrokersActivity brokers = (ForexBrokersActivity) Launcher.launch(new Intent(main, ForexBrokersActivity.class));
        ReviewListFragment2 directory = brokers.brokersFragment;
        // The pane shows the first review as soon as the directory opens, without any click.
        DetailFragment pane = directory.detailFragment;
        waitFor(() -> pane.tablesLayout.getChildCount() == 5);
        assertEquals("Northwind FX review", pane.titleView.getText().toString());

        ListView all = directory.brokerTasks[0].listView;
        all.getAdapter().getView(1, null, all).performClick();
        // On a tablet a row click starts no activity; the pane reloads with the clicked review
        // instead.
        assertNull(shadowOf(brokers).getNextStartedActivity());
        waitFor(() -> pane.tablesLayout.getChildCount() == 5 && pane.boxesLayout.getChildCount() == 12);
        ReviewEndpoints.Review bluepeak = stored("en", "Bluepeak Markets");
        assertEquals("Bluepeak Markets review", pane.titleView.getText().toString());
        assertEquals(String.valueOf((Integer) bluepeak.fields.get("pforexRate") / 10.0), pane.rateView.getText().toString());
        assertTrue(texts(pane.boxesLayout).contains("Bluepeak Markets is a broker founded in 2009."));

        directory.shareButton.performClick();
        Intent share = shadowOf(brokers).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the post id of the review now in the pane, so sharing follows
        // the latest selection.
        assertTrue(text, text.contains("?p=" + bluepeak.fields.get("postId")));
    }

    @Test
    public void rebateAndMovingAccountListsForForexAndBinaryBrokers() throws Exception {
        // Only the language setting matters here; the rebate screen is reached through its action.
        mainScreenIn("en");
        Intent extras = new Intent().putExtra("isRebate", true);
        RebateActivity rebate = (RebateActivity) startAction("com.obvetec.action.REBATE", extras);
        ListView forex = rebate.rebateFragment.rebateList;
        assertEquals(List.of("Northwind FX", "Bluepeak Markets", "Coral Trade"), names(((BrokerReviewAdapter2) forex.getAdapter()).reviews));
        View row = forex.getAdapter().getView(0, null, forex);
        assertEquals("Rebate on Northwind FX:\n$5 per lot", ((TextView) row.findViewById(R.id.txtText)).getText().toString());
        row.findViewById(R.id.txtVisit).performClick();
        assertEquals("http://www.northwind-fx.example/", shadowOf(rebate).getNextStartedActivity().getDataString());

        // boTab switches the activity to the binary options list, which uses a different adapter.
        rebate.boTab.performClick();
        Launcher.settle();
        ReviewListFragment binary = rebate.brokerFragment;
        assertEquals(List.of("Zenith Options", "Harbor Binary"), names(((BinaryOptionReviewAdapter) binary.rebateList.getAdapter()).reviews));
        binary.searchButton.performClick();
        binary.searchField.setText("harb");
        Launcher.settle();
        assertEquals(List.of("Harbor Binary"), names(((BinaryOptionReviewAdapter) binary.searchList.getAdapter()).reviews));
        // Back closes the search and shows the full list again, leaving the activity open.
        rebate.onBackPressed();
        assertEquals(View.VISIBLE, binary.rebateList.getVisibility());
        assertFalse(rebate.isFinishing());

        binary.rebateList.getAdapter().getView(0, null, binary.rebateList).performClick();
        DetailFragment review = (DetailFragment) ((AppCompatActivity) next(rebate)).getSupportFragmentManager().findFragmentById(R.id.frameMain);
        // A binary options review shows four tables, one fewer than a forex review.
        waitFor(() -> review.tablesLayout.getChildCount() == 4);
        List<String> tables = texts(review.tablesLayout);
        assertEquals(List.of("Maximum return", "90"), tables.subList(tables.indexOf("Maximum return"), tables.indexOf("Maximum return") + 2));

        // The same action with isRebate false shows account-moving text in place of rebate text.
        RebateActivity moving = (RebateActivity) startAction("com.obvetec.action.REBATE", new Intent().putExtra("isRebate", false));
        ListView movingList = moving.rebateFragment.rebateList;
        View movingRow = movingList.getAdapter().getView(1, null, movingList);
        assertEquals("Move your Bluepeak Markets account:\nsend us your account number", ((TextView) movingRow.findViewById(R.id.txtText)).getText().toString());
    }

    @Test
    public void rebateListPagesThroughEveryBroker() {
        // The lock and the check for any ru review make the twelve reviews go into the shared
        // backend once, even if the test runs again.
        synchronized (REVIEWS) {
            if (REVIEWS.reviews.stream().noneMatch(review -> review.language.equals("ru"))) {
                // Twelve reviews, more than the first page of ten, so the rest load only after
                // scrolling to the end.
                for (int i = 1; i <= 12; i++) REVIEWS.addForexReview("ru", "Broker " + i, 100 * i, i % 2 == 0, true, 100);
            }
        }
        mainScreenIn("ru");
        RebateActivity rebate = (RebateActivity) startAction("com.obvetec.action.REBATE", new Intent());
        ListView list = rebate.rebateFragment.rebateList;
        assertEquals(10, ((BrokerReviewAdapter2) list.getAdapter()).reviews.size());
        // Selecting the last row scrolls the list to its end, which triggers the next page
        // request.
        list.setSelection(list.getAdapter().getCount() - 1);
        Launcher.settle();
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) expected.add("Broker " + i);
        assertEquals(expected, names(((BrokerReviewAdapter2) list.getAdapter()).reviews));
    }

    /** A signed-in member with the balance on the server; returns the member's server id. */
    private static long member(String name, double balance) {
        // nanoTime makes each address unique, so every call signs in a new account.
        String email = name + System.nanoTime() + "@example.com";
        Members.signIn(email, "Free", "USER");
        long id = BackendApp.server.members.users.get(email).id;
        // The balance is set on the server, keyed by the member's server id.
        REVIEWS.balances.put(id, balance);
        return id;
    }

    private static List<ReviewEndpoints.Account> accountsOf(long member) {
        List<ReviewEndpoints.Account> accounts = new ArrayList<>();
        for (ReviewEndpoints.Account account : REVIEWS.accounts) if (account.userId == member) accounts.add(account);
        return accounts;
    }

    private static Activity addAccountScreen() {
        return startAction("com.obvetec.action.ADD_ACCOUNT", new Intent());
    }

    @Test
    public void addBrokerAccountPickedFromTheBrokerList() {
        long member = member("accounts", 0);
        Activity host = addAccountScreen();
        AddAccountFragment form = (AddAccountFragment) host.getFragmentManager().findFragmentById(R.id.frameMain);
        // Submitting the empty form puts an error on each of the three required fields.
        form.addAccountButton.performClick();
        assertNotNull(form.brokerText.getError());
        assertNotNull(form.ownerNameInput.getError());
        assertNotNull(form.accountNumberInput.getError());

        form.brokerText.performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        FilterBrokerActivity picker = (FilterBrokerActivity) Launcher.launch(pick);
        assertEquals(3, picker.brokerList.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.filter_broker_owner_name)).setText("blue");
        Launcher.settle();
        assertEquals(1, picker.brokerList.getAdapter().getCount());
        picker.brokerList.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to the host here.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Bluepeak Markets", form.brokerText.getText().toString());

        form.ownerNameInput.setText("Test Member");
        form.accountNumberInput.setText("778899");
        form.addAccountButton.performClick();
        Launcher.settle();
        ReviewEndpoints.Account account = accountsOf(member).get(0);
        // The stored account's broker id is resolved back to a name through the backend's broker
        // list.
        assertEquals(List.of("Test Member", "778899", "Bluepeak Markets"), List.of(account.owner, account.number,
                REVIEWS.brokers.stream().filter(b -> b.id == account.brokerId).findFirst().get().name));
        assertTrue(ProfileFragment.isUpdateBrokerAccountList && host.isFinishing());
    }

    @Test
    public void aRefusedBrokerAccountKeepsTheFormOpenWithTheServersMessage() {
        long member = member("refused", 0);
        Broker coral = new Broker();
        // A Broker with the third backend broker's id and name, passed to the form as a picker
        // result would be.
        coral.setId(REVIEWS.brokers.get(2).id);
        coral.setBrokerName(REVIEWS.brokers.get(2).name);
        Activity host = null;
        AddAccountFragment form = null;
        // The same account number is submitted twice; the server stores the first and refuses the
        // second.
        for (int i = 0; i < 2; i++) {
            host = addAccountScreen();
            form = (AddAccountFragment) host.getFragmentManager().findFragmentById(R.id.frameMain);
            // Calls onActivityResult directly with request code 1, skipping the picker screen.
            form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("broker", coral));
            form.ownerNameInput.setText("Test Member");
            form.accountNumberInput.setText("C-" + member);
            form.addAccountButton.performClick();
            Launcher.settle();
        }
        // Only the first submission was stored; the second leaves the form open with the server's
        // message.
        assertEquals(1, accountsOf(member).size());
        assertEquals("This account is already registered", form.messageText.getText().toString());
        assertEquals(View.VISIBLE, form.addAccountButton.getVisibility());
        assertFalse(host.isFinishing());
    }

    private static Activity withdrawScreen() {
        return startAction("com.obvetec.action.WITHDRAW", new Intent());
    }

    @Test
    public void requestWithdrawalLowersTheBalance() {
        // A new member whose server balance is 150.
        long member = member("withdraw", 150);
        com.obvetec.activity.RequestWithdraw screen = (com.obvetec.activity.RequestWithdraw) withdrawScreen();
        assertEquals("$150.0", screen.balanceView.getText().toString());
        // the methods the server offers, with their minimums
        assertEquals(5, screen.paymentSpinner.getAdapter().getCount());
        // The first method is selected by default; it shows the second input and hides the third.
        assertEquals("Paypal", screen.selectedMethod);
        assertEquals(View.VISIBLE, screen.valueInput2.getVisibility());
        assertEquals(View.GONE, screen.valueInput3.getVisibility());
        screen.valueInput1.setText("Test Member");
        screen.valueInput2.setText("member@example.com");
        screen.amountInput.setText("60");
        screen.requestButton.performClick();
        Launcher.settle();
        assertTrue(screen.isFinishing());
        // The stored request keeps the method, the amount and the details entered, by field name.
        ReviewEndpoints.Withdrawal withdrawal = REVIEWS.withdrawals.stream().filter(w -> w.userId == member).findFirst().get();
        assertEquals(List.of("Paypal", "60.0", "Test Member", "member@example.com"), List.of(withdrawal.method, String.valueOf(withdrawal.amount),
                withdrawal.details.get("ownerName"), withdrawal.details.get("paypalAccount")));
        // 150 minus the 60 requested leaves 90 on the server.
        assertEquals(90.0, REVIEWS.balances.get(member), 0);

        // A second screen shows the new balance and fills in the method and account field from the
        // last request.
        com.obvetec.activity.RequestWithdraw again = (com.obvetec.activity.RequestWithdraw) withdrawScreen();
        assertEquals("$90.0", again.balanceView.getText().toString());
        assertEquals("Paypal", again.selectedMethod);
        assertEquals("member@example.com", again.valueInput2.getText().toString());
    }

    @Test
    public void withdrawalChecksFieldsMinimumAndBalanceBeforeAndOnTheServer() {
        long member = member("checks", 150);
        com.obvetec.activity.RequestWithdraw screen = (com.obvetec.activity.RequestWithdraw) withdrawScreen();
        // Index 3 selects a method that needs all four inputs.
        screen.paymentSpinner.setSelection(3);
        Launcher.settle();
        assertEquals("BankTransfer", screen.selectedMethod);
        assertEquals(View.VISIBLE, screen.valueInput4.getVisibility());
        screen.valueInput1.setText("Test Member");
        screen.valueInput2.setText("Harbor Bank");
        screen.valueInput3.setText("12345");
        screen.amountInput.setText("120");
        screen.requestButton.performClick();
        // The fourth input is still empty, so the screen stops before the amount checks.
        assertEquals(screen.getString(R.string.msgFillAll), screen.messageView.getText().toString());

        screen.valueInput4.setText("4000123412341234");
        screen.amountInput.setText("80");
        screen.requestButton.performClick();
        // 80 is below this method's minimum of 100.
        assertEquals("The minimum amount for this payment method is 100.0.", screen.messageView.getText().toString());
        screen.amountInput.setText("500");
        screen.requestButton.performClick();
        // 500 is above the 150 balance the screen read, so nothing is sent.
        assertEquals(screen.getString(R.string.msgLowBalanceReq), screen.messageView.getText().toString());
        Launcher.settle();
        assertTrue(REVIEWS.withdrawals.stream().noneMatch(w -> w.userId == member));

        // the balance fell on the server since the screen read it
        REVIEWS.balances.put(member, 110.0);
        // 120 passes the screen's check against the 150 it read, but is over the 110 the server
        // now holds.
        screen.amountInput.setText("120");
        screen.requestButton.performClick();
        Launcher.settle();
        assertEquals("The amount is higher than your balance", screen.messageView.getText().toString());
        // After the server's refusal the button stays visible, the screen stays open, no
        // withdrawal is stored and the balance is unchanged.
        assertEquals(View.VISIBLE, screen.requestButton.getVisibility());
        assertFalse(screen.isFinishing());
        assertTrue(REVIEWS.withdrawals.stream().noneMatch(w -> w.userId == member));
        assertEquals(110.0, REVIEWS.balances.get(member), 0);
    }
}
