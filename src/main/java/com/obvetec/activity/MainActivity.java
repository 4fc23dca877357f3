/*
 * Runs the app's main screen: it hosts MainFragment inside a navigation drawer and a custom action
 * bar, and routes drawer rows and menu items through the integer codes of navigateTo. onCreate
 * first checks the onboarding flags in the "PFPref" preferences and redirects if any is missing.
 * It then loads the stored user into the static ProfileFragment.currentUser, falling back to a
 * free guest, and builds the drawer and the fragment. onResume registers the sign-out receiver,
 * which onPause unregisters, and runs work left pending in the preferences: an opened signal
 * detail, a filter reset, a daily plan check, an interest save and a logout.
 */
package com.obvetec.activity;

import app.util.AppHelpers;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.yariksoffice.lingver.Lingver;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvetec.R;
import app.adapter.DrawerAdapter;
import app.listener.PlanCheckCallback;
import app.listener.UpdateCheckHandler;
import app.util.AesCipher;
import app.database.DatabaseHelper;
import app.model.BannerItem;
import app.model.FooterItem;
import app.model.HeaderItem;
import app.model.SpacerItem;
import app.model.TextItem;
import app.model.ViewTypeItem;
import app.model2.MembershipPlan;
import app.review.ui.MainFragment;
import app.review.ui.ProfileFragment;
import app.review.ui.SignalListFragment;
import app.session.AuthManager;
import app.session.LocationChecker;
import app.session.SettingsManager;
import app.session.SocialLoginManager;
import app.session.WatchDataSync;
import com.obvetec.model.User;
import app.network.ApiCall;
import app.network.ApiRequest;
import com.obvetec.service.NotificationService;
import com.obvetec.services.ApplicationLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;
import zendesk.chat.ChatMenuAction;
import zendesk.chat.VisitorInfo;
import zendesk.messaging.MessagingActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Forwards the activity's menu, configuration and post-create callbacks to the drawer; it is
     * created in onCreate only after the onboarding checks pass.
     */
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public DrawerAdapter drawerAdapter;
    /**
     * Kept from onCreateOptionsMenu so later code can toggle the chat action; it stays null until
     * the menu is first created, and each user of it checks for that.
     */
    public Menu optionsMenu;

    /**
     * Created and committed in onCreate; refreshPlanState, setHeaderVisible and navigateTo all
     * dereference it without a null check.
     */
    public MainFragment mainFragment;
    public TextView titleText;
    public Space actionSpace;

    public SharedPreferences prefs;

    public FirebaseAnalytics analytics;
    /**
     * Static, so a value set before this activity resumes is seen by whichever instance resumes
     * next; onResume consumes it and sets it back to false.
     */
    public static boolean needsReset;
    /**
     * Registered in onResume and unregistered and nulled in onPause, so at most one registration
     * exists while the activity is in the foreground.
     */
    public SignOutReceiver signOutReceiver;

    /**
     * A 100 ms one-shot timer that re-attaches the action-space layout listener, so that changing
     * the chat action's placement does not re-trigger the listener inside the same layout pass.
     */
    public CountDownTimer chatButtonTimer;

    /**
     * True while the chat menu item is forced to show as an action in the bar rather than in the
     * overflow menu.
     */
    public boolean chatActionShown;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * A pending call only flags mainFragment to refresh later, while a non-pending call refreshes
     * it now. Either way the current time is saved as "LastPlanCheck", which onResume compares
     * against a 24 hour window before asking the server for the plan again.
     */
    public void refreshPlanState(boolean isPending) {
        if (isPending) {
            mainFragment.refreshPending = true;
        } else {
            mainFragment.refreshContent();
        }
        prefs.edit().putLong("LastPlanCheck", System.currentTimeMillis()).apply();
        // The drawer is rebuilt because its chat row and footer depend on the current user's
        // broker and email state.
        buildDrawerItems();
        // Chat is visible when there is no user, no broker, or the user has an email. This is the
        // same rule buildDrawerItems uses for row 19, and onCreateOptionsMenu hides the item in
        // the opposite case.
        if (optionsMenu != null)
            optionsMenu.findItem(R.id.action_chat).setVisible(ProfileFragment.currentUser == null || ProfileFragment.currentUser.getBroker() == null || ProfileFragment.currentUser.hasEmail());

    }

    /**
     * Requires ProfileFragment.currentUser to be non-null, which onCreate guarantees by
     * substituting a guest. Each HeaderItem's first argument is the code that navigateTo receives
     * when that row is tapped.
     */
    public final void buildDrawerItems(){
        ArrayList<ViewTypeItem> items = new ArrayList<>();
        items.add(new BannerItem());

        items.add(new TextItem(getString(R.string.pforex_main_service)));
        items.add(new HeaderItem(1,getString(R.string.Technical_Analysis), R.drawable.ic_technical_analysis));
        items.add(new HeaderItem(2, getString(R.string.Signals), R.drawable.ic_signals));
        items.add(new HeaderItem(9, getString(R.string.Economic_Calendar), R.drawable.ic_economic_calendar));
        // Some rows depend on ApplicationLoader.language. For example, with "fa" both the Brokers
        // row and the tutorial row appear, while with "de" neither does.
        if (ApplicationLoader.language.equals("fa"))
            items.add(new HeaderItem(4, getString(R.string.Brokers), R.drawable.ic_broker));
        items.add(new HeaderItem(6,getString(R.string.Training), R.drawable.ic_education));
        if (ApplicationLoader.language.equals("en")||ApplicationLoader.language.equals("fa")||ApplicationLoader.language.equals("ar")||ApplicationLoader.language.equals("ka")) {
            items.add(new HeaderItem(8, getString(R.string.tutorial), R.drawable.ic_tutorial));
        }
        items.add(new HeaderItem(10,getString(R.string.TradingTools), R.drawable.ic_trading_tools));
        items.add(new HeaderItem(11,getString(R.string.CurrencyConverter), R.drawable.ic_currency_converter));


        items.add(new TextItem(getString(R.string.Extra)));
        items.add(new HeaderItem(15, getString(R.string.Setting), R.drawable.ic_setting));
        items.add(new HeaderItem(17, getString(R.string.Privacy_Disclaimer), R.drawable.ic_privacy));
        items.add(new HeaderItem(18,getString(R.string.Contact_Us), R.drawable.ic_contact_us));
        if (ProfileFragment.currentUser.getBroker() == null || ProfileFragment.currentUser.hasEmail())
            items.add(new HeaderItem(19,getString(R.string.liveChat), R.drawable.ic_chat));

        // The footer is added only for a user without a broker whose language is "fa".
        if (ProfileFragment.currentUser.getBroker() == null && ApplicationLoader.language.equals("fa")) {
            items.add(new FooterItem());
        }

        // A spacer always closes the list, whatever rows came before it.
        items.add(new SpacerItem());
        drawerAdapter = new DrawerAdapter(this,items);

        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only rows whose view type is 1 are clickable, and they are cast to HeaderItem;
                // taps on banner, text, footer and spacer rows are ignored.
                if(drawerAdapter.items.get(arg2).getViewType() == 1)
                {
                    navigateTo(((HeaderItem)drawerAdapter.items.get(arg2)).count);
                }
            }
        });
    }

    /**
     * The action bar and the fragment's own top view are shown alternately, and the fragment's ads
     * appear only while the action bar is hidden.
     */
    public void setHeaderVisible(boolean visible){
        setActionBarShown(visible);
        if (visible) {
            mainFragment.topView.setVisibility(View.GONE);
        } else {
            mainFragment.topView.setVisibility(View.VISIBLE);
        }
        mainFragment.setAdsVisible(!visible);
    }

    /**
     * For codes 1, 2, 6, 9 and 10, it builds a throwaway View carrying a MainFragment button id
     * and passes it to mainFragment.onClick, so a drawer tap behaves exactly like tapping that
     * button. The other codes start activities and most log a "Navigate" analytics event naming
     * the destination; a code with no case does nothing.
     */
    public final void navigateTo(int count){
        View view = new View(this);
        Bundle params = new Bundle();
        switch (count){
            case 1:
                setTitle(getString(R.string.Technical_Analysis));
                view.setId(R.id.fragment_main_technical_analysis_button);
                drawerLayout.closeDrawer(drawerList, true);
                mainFragment.onClick(view);
                break;
            case 2:
                setTitle(getString(R.string.Signals));
                view.setId(R.id.fragment_main_signals_button);
                drawerLayout.closeDrawer(drawerList, true);
                mainFragment.onClick(view);
                break;
            case 4:
                startActivity(new Intent(this,ForexBrokersActivity.class));
                params.putString("to", "Forex Brokers");
                analytics.logEvent("Navigate", params);
                break;
            case 6:
                setTitle(getString(R.string.Training));
                view.setId(R.id.fragment_main_training_button);
                drawerLayout.closeDrawer(drawerList, true);
                mainFragment.onClick(view);
                break;
            case 8:
                startActivity(new Intent(this,pforexTutorial.class));
                break;
            case 9:
                setTitle(getString(R.string.Economic_Calendar_Abr));
                view.setId(R.id.fragment_main_ec_button);
                drawerLayout.closeDrawer(drawerList, true);
                mainFragment.onClick(view);
                break;
            case 10:
                setTitle(getString(R.string.TradingTools));
                view.setId(R.id.fragment_main_tt_button);
                drawerLayout.closeDrawer(drawerList, true);
                mainFragment.onClick(view);
                break;
            case 11:
                startActivity(new Intent(this,CurrencyConverterActivity.class));
                params.putString("to", "Currency Converter");
                analytics.logEvent("Navigate", params);
                break;
            case 13:
                Intent i = new Intent(this, RebateActivity.class);
                i.putExtra("isRebate", true);
                startActivity(i);
                params.putString("to", "Rebate");
                analytics.logEvent("Navigate", params);
                break;
            case 14:
                i = new Intent(this, RebateActivity.class);
                i.putExtra("isRebate", false);
                startActivity(i);
                params.putString("to", "Moving Account");
                analytics.logEvent("Navigate", params);
                break;
            case 15:
                // Request code 8888 is matched in onActivityResult, where a language change
                // restarts this activity.
                startActivityForResult(new Intent(this, Preferences.class), 8888);
                params.putString("to", "Preferences");
                analytics.logEvent("Navigate", params);
                break;
            case 16:
                startActivity(new Intent(this,FAQ.class));
                params.putString("to", "FAQ");
                analytics.logEvent("Navigate", params);
                break;
            case 17:
                Intent ia = new Intent(this, PForexAgreement.class);
                ia.putExtra("agreed", true);
                startActivity(ia);
                params.putString("to", "Terms");
                analytics.logEvent("Navigate", params);
                break;
            case 18:
                startActivity(new Intent(this,ContactUs.class));
                params.putString("to", "Contact Us");
                analytics.logEvent("Navigate", params);
                break;
            case 19:
                // Code 19 starts the chat SDK's messaging screen, with agent availability and
                // transcripts off and only an end-chat menu action.
                Chat chat = Chat.INSTANCE;
                chat.init(this, "YOUR_ZENDESK_CHAT_ACCOUNT_KEY");

                ChatConfiguration.Builder builder = ChatConfiguration.builder()
                        .withAgentAvailabilityEnabled(false)
                        .withTranscriptEnabled(false)
                        .withChatMenuActions(
                                ChatMenuAction.END_CHAT
                        );

                // For a signed-in user who is not a guest, the profile's name, email and mobile
                // are passed as visitor info before the screen opens.
                if (ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest()) {
                    builder.withPreChatFormEnabled(false);
                } else {
                    builder.withPreChatFormEnabled(false);
                    VisitorInfo visitorInfo = VisitorInfo.builder()
                            .withName(ProfileFragment.currentUser.getFirstName())
                            .withEmail(ProfileFragment.currentUser.getEmail())
                            .withPhoneNumber(ProfileFragment.currentUser.getMobile())
                            .build();
                    chat.providers().profileProvider().setVisitorInfo(visitorInfo, null);
                }
                MessagingActivity.builder()
                        .withEngines(ChatEngine.engine())
                        .show(view.getContext(), builder.build());

                params.putString("to", "Live Chat");
                analytics.logEvent("Navigate", params);
                break;
        }
    }

    /**
     * Always hides the balance view; setTitle and the sign-out receiver both call it.
     */
    public void hideBalance(String txtBalance){
        TextView txtBalanceText = (TextView) findViewById(R.id.txtBalance);
        txtBalanceText.setVisibility(View.GONE);
    }

    /**
     * Every title change also hides the balance view.
     */
    public void setTitle(String title){
        titleText.setText(title);
        hideBalance(null);
    }

    public void setActionBarShown(boolean shown){
        if(shown){
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * True while the main fragment's frame is shrunk (the soft keyboard is open); set by
     * SizeAwareFrameLayout.
     */
    public boolean collapsed;

    /**
     * The field is written here and not read anywhere in this class.
     */
    public void setCollapsed(boolean collapsed){
        this.collapsed = collapsed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Activities can finish without a result Intent, and this check avoids reading extras from
        // null.
        if (data == null)
            return;
        if(requestCode == 8888){
            // After a language change this instance finishes and a new MainActivity starts with
            // "launchPref". onStart then reopens Preferences, so the user returns to the settings
            // screen in the new language.
            if(data.getBooleanExtra("langChanged",false)) {
                finish();
                Intent i = new Intent(this,MainActivity.class);
                i.putExtra("launchPref", true);
                startActivity(i);
            }
        }
    }

    /**
     * Back is consumed by the first handler that applies: first it closes an open drawer, then it
     * collapses an open detail pane in the signal list, and only then does it fall through to the
     * default behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        boolean backHandled = false;
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(drawerList, true);
            backHandled = true;
        }

        if(!backHandled && mainFragment != null){
            if(mainFragment.currentFragment != null){
                switch(mainFragment.currentSection){
                    case Training:
                        break;
                    case Signals:
                    case Trading:
                        // In the Signals and Trading sections the current fragment is assumed to
                        // be a SignalListFragment; any other fragment type there would fail this
                        // cast.
                        SignalListFragment sf = (SignalListFragment) mainFragment.currentFragment;
                        if (sf.detailLayout != null && !sf.masterExpanded) {
                            sf.toggleMasterDetail();
                            backHandled = true;
                        }
                        break;
                    default:
                        break;
                }

            }
        }

        if(!backHandled){
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, NotificationService.class));

        setContentView(R.layout.activity_main);
        System.getProperty("java.version");

        prefs = getApplicationContext().getSharedPreferences("PFPref", Context.MODE_PRIVATE);

        // Prunes the local Signal table on a background thread so startup is not blocked. When the
        // table holds more than 3000 rows, only rows whose exptime is before now are deleted. For
        // example, 3500 rows of which 200 have expired leaves 3300 rows.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
                        //Delete old signals
                        long totalSignalCount = DatabaseUtils.queryNumEntries(dbHelper.database, "Signal");
                        if(totalSignalCount > 3000){
                            dbHelper.database.delete("Signal", "exptime<"+System.currentTimeMillis(), null);
                        }
                    }
                }).start();

        // Three onboarding gates run in order: agreement, language choice and introduction. The
        // first missing flag opens its screen and finishes this activity, and the return skips the
        // rest of setup, so fields such as drawerToggle stay null in that instance.
        if(!prefs.getBoolean("agreement", false)){
            startActivity(new Intent(this,PForexAgreement.class));
            finish();
            return;
        }

        if(!prefs.getBoolean("selectLang", false)){
            startActivity(new Intent(getApplicationContext(),SelectLanguageActivity.class));
            finish();
            return;
        }

        if(!prefs.getBoolean("intro", false)){
            Intent intent = new Intent(getApplicationContext(), Introduction.class);
            intent.putExtra("section", "intro");
            startActivity(intent);
            finish();
            return;
        }

        analytics = FirebaseAnalytics.getInstance(this);
        FirebaseMessaging.getInstance().subscribeToTopic("Pforex");

        //initialize the action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayOptions(16);

            ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // The custom action bar layout is inflated without attaching to a parent, then set as
            // the custom view with full width and height.
            View v = LayoutInflater.from(this).inflate(R.layout.lay_actionbar, (ViewGroup)findViewById(android.R.id.content), false);
            ab.setCustomView(v, lp1);
            // The custom view's parent is the Toolbar; zeroing its content insets lets the custom
            // layout reach both edges.
            Toolbar toolbar = (Toolbar) v.getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        titleText = (TextView) findViewById(R.id.txtTitle);
        actionSpace = findViewById(R.id.actionSpace);

        User usr = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        AesCipher cipher = new AesCipher(DatabaseHelper.secretKey);
        // Only the first row of the USER table is read. Token, refresh token and social token are
        // stored encrypted and are decrypted with the database helper's key; null columns are left
        // unset.
        Cursor cursor = dbHelper.database.query("USER", null,null,
                null, null, null, null);
        if(cursor != null){
            if (cursor.moveToFirst()) {
                usr = new User();
                usr.setUserId(cursor.getLong(cursor.getColumnIndex("_id")));
                usr.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                String refreshToken = cursor.getString(cursor.getColumnIndex("refreshToken"));
                if(token != null)
                    usr.setToken( cipher.decrypt(token));
                if(refreshToken != null)
                    usr.setRefreshToken( cipher.decrypt(refreshToken));
                usr.setGuest(cursor.getInt(cursor.getColumnIndex("isguest")) == 0);
                usr.setNationality(cursor.getInt(cursor.getColumnIndex("nationality")));
                usr.setResidence(cursor.getInt(cursor.getColumnIndex("residence")));
                usr.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                usr.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
                usr.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
                usr.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                usr.setReferralCode(cursor.getString(cursor.getColumnIndex("referral")));
                usr.setSocialProvider(cursor.getString(cursor.getColumnIndex("social")));
                usr.setSocialUserId(cursor.getString(cursor.getColumnIndex("socialId")));
                usr.setBroker(cursor.getString(cursor.getColumnIndex("brokerName")));
                usr.setHasEmail(cursor.getInt(cursor.getColumnIndex("hasMail")) == 1);
                usr.setRole(cursor.getString(cursor.getColumnIndex("role")));
                String socialToken = cursor.getString(cursor.getColumnIndex("socialToken"));
                if(socialToken != null)
                    usr.setSocialToken( cipher.decrypt(socialToken));
                usr.setSocialProfieURL(cursor.getString(cursor.getColumnIndex("socialProfile")));
                usr.setSocialProfilePicture(cursor.getString(cursor.getColumnIndex("socialPic")));
                String levelName = cursor.getString(cursor.getColumnIndex("usrLvl"));
                // The stored level name must match a MembershipPlan constant; Enum.valueOf throws
                // on null or an unknown name.
                usr.setLevel(MembershipPlan.valueOf(levelName));
            }
            cursor.close();
        }
        ProfileFragment.currentUser = usr;
        chatActionShown = false;
        // With no stored user, a guest on the Free plan is installed, so later code can
        // dereference currentUser without checking for null.
        if (usr == null) {
            User user = new User();
            user.setGuest(true);
            user.setLevel(MembershipPlan.Free);
            ProfileFragment.currentUser = user;
        }

        View.OnLayoutChangeListener actionLayoutListener;

        // Decides whether the chat item is shown as an action, based on the width of the spare
        // action space. If chat is already shown and space remains, nothing changes. Otherwise the
        // listener removes itself, demotes chat, and promotes it again only when the width exceeds
        // 85 pixels. It then restarts the timer, which re-adds the listener 100 ms later.
        actionLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (optionsMenu != null && chatButtonTimer != null) {
                    if (chatActionShown && actionSpace.getWidth() > 0)
                        return;
                    actionSpace.removeOnLayoutChangeListener(this);
                    if (chatActionShown) {
                        optionsMenu.findItem(R.id.action_chat).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        chatActionShown = false;
                    }
                    if (actionSpace.getWidth() > 85) {
                        optionsMenu.findItem(R.id.action_chat).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        chatActionShown = true;
                    }
                    chatButtonTimer.cancel();
                    chatButtonTimer.start();
                }
            }
        };
        // With a 100 ms total and a 1000 ms interval, no tick is delivered and only onFinish runs,
        // after about 100 ms.
        chatButtonTimer = new CountDownTimer(100, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                actionSpace.addOnLayoutChangeListener(actionLayoutListener);
            }
        };

        actionSpace.addOnLayoutChangeListener(actionLayoutListener);
        // The interests flag is read from preferences under "interestSettedNew", whether the user
        // was loaded or is the guest fallback.
        ProfileFragment.currentUser.setInterestSetted(prefs.getBoolean("interestSettedNew",false));

        firstBoot();
        checkForUpdates();

        drawerList= (ListView) findViewById(R.id.drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        buildDrawerItems();

        Toolbar toolbar = (Toolbar) findViewById(R.id.navTool);
        // Opening or closing the drawer invalidates the options menu so it is rebuilt for the new
        // drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer){

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MainActivity.this.invalidateOptionsMenu();
            }
        };

        // On a fresh instance the fragment is always null here. A "catID" extra becomes the
        // fragment's root id and must parse as an integer, otherwise Integer.parseInt throws.
        // Failing that, a "TradingSignal" group id selects root 1002.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            String catID = getIntent().getStringExtra("catID");
            String sigGroupId = getIntent().getStringExtra("sigGroupId");
            if(catID != null && !catID.isEmpty()){
                Bundle args = new Bundle();
                args.putInt("rootID", Integer.parseInt(catID));
                mainFragment.setArguments(args);
            } else if ("TradingSignal".equals(sigGroupId)) {
                Bundle args = new Bundle();
                args.putInt("rootID", 1002);
                mainFragment.setArguments(args);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame,mainFragment);
            ft.setTransition(4099);
            ft.commit();

            titleText.setText(getString(R.string.Technical_Analysis));
        }

        WatchDataSync dataSync = new WatchDataSync(this);
        dataSync.syncUserData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        // Hides chat for a user who has a broker but no email, matching the drawer's rule for row
        // 19.
        if (ProfileFragment.currentUser != null && ProfileFragment.currentUser.getBroker() != null && !ProfileFragment.currentUser.hasEmail())
            optionsMenu.findItem(R.id.action_chat).setVisible(false);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            // Settings and chat reuse the drawer's navigation codes 15 and 19, so the menu and the
            // drawer behave identically.
            navigateTo(15);
            return true;
        }
        if (item.getItemId() == R.id.action_chat) {
            navigateTo(19);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (signOutReceiver != null) {
            // Unregistering a receiver that is not registered throws, so the error is logged
            // rather than allowed to crash the pause; the field is cleared either way.
            try {
                unregisterReceiver(signOutReceiver);
            } catch (Exception e) {
                Log.e("mhm", "unregisterReceiver exception: " + e.toString());
            }
            signOutReceiver = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onResume()
    {
        // The locale is applied before super.onResume so this resume already uses
        // ApplicationLoader.language.
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onResume();
        // Outside restricted regions, the current messaging token is fetched and registered with
        // the server on success.
        if(!ApplicationLoader.instance.isRegionRestricted()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if(task.isSuccessful())
                        new SocialLoginManager(MainActivity.this).registerDeviceToken(task.getResult());
                    else
                        task.getException();
                }
            });
        }
        // A signal detail bundle saved under "lastDetail" is reopened once, and the key is removed
        // so later resumes do not reopen it.
        Bundle b = AppHelpers.restoreBundle(this.prefs, "lastDetail");
        String bundleLog = "lastDetail bundle: " + b;
        if (b != null) {
            Intent intent = new Intent(this, SignalDetailActivity.class);
            intent.putExtras(b);
            startActivity(intent);
            prefs.edit().remove("lastDetail").apply();
        }
        // Clears this app's posted notifications, using different ids on Android N and newer than
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Hide the notifications
            NotificationManagerCompat.from(this).cancel(0);
            NotificationManagerCompat.from(this).cancel(1);
            NotificationManagerCompat.from(this).cancel(2);
            NotificationManagerCompat.from(this).cancel(88);
        } else {
            // Hide the notifications
            NotificationManagerCompat.from(this).cancel(9);
        }
        // A reset clears all three symbol filters and marks the plan refresh as pending rather
        // than refreshing at once.
        if (needsReset) {
            prefs.edit().remove("symbolsFilter").apply();
            prefs.edit().remove("symbolsFilterSelectedTechnical").apply();
            prefs.edit().remove("symbolsFilterSelectedTrading").apply();
            refreshPlanState(true);
            needsReset = false;
        }
        // Registered on every resume, and matched by the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter("com.pforex.userSignedOut");
        signOutReceiver = new SignOutReceiver();
        registerReceiver(signOutReceiver,intentFilter);
        if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest()) {
            // Re-checks the membership plan at most once per 24 hours, which is 86,400,000 ms. A
            // missing "LastPlanCheck" defaults to 0, so the first resume of a signed-in user
            // always checks.
            if (System.currentTimeMillis() - prefs.getLong("LastPlanCheck", 0) > 24 * 3600 * 1000) {
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.method = "POST";
                apiRequest.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
                apiRequest.url = ApplicationLoader.membersApiUrl + "getPlan";
                new ApiCall(this, apiRequest, new PlanCheckCallback(this)).execute();
            }
        }
        if (prefs.getBoolean("saveInterestsPending", false)) {
            // The pending flag is cleared before saving, and the save only runs for a signed-in
            // non-guest user; for a guest the pending save is dropped.
            prefs.edit().putBoolean("saveInterestsPending", false).apply();
            if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest()) {
                SettingsManager settingsMgr = new SettingsManager(this);
                settingsMgr.saveUserSettings();
            }
        }
        if (prefs.getBoolean("LogOutPending", false)) {
            AuthManager mgr = AuthManager.instance;
            mgr.logout(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The extra is cleared on the held Intent before Preferences is launched, so later starts
        // of this instance do not reopen it.
        if(getIntent().getBooleanExtra("launchPref",false)) {
            getIntent().putExtra("launchPref",false);
            Intent i = new Intent(this, Preferences.class);
            i.putExtra("launchPref", true);
            startActivityForResult(i,8888);
        }
    }

    /**
     * On the sign-out broadcast, it clears the symbol filters and sets both update timestamps to
     * -1. It then refreshes the fragment and drawer immediately and hides the balance.
     */
    public class SignOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            prefs.edit().remove("symbolsFilter").apply();
            prefs.edit().remove("symbolsFilterSelectedTechnical").apply();
            prefs.edit().remove("symbolsFilterSelectedTrading").apply();
            prefs.edit().putLong("lastSettingUpdate", -1).apply();
            prefs.edit().putLong("lastUpdate", -1).apply();
            refreshPlanState(false);
            hideBalance(null);
        }
    }

    private void firstBoot(){
        // On first run it schedules "nextTimeRate" for 14 days later: 14 × 86,400,000 =
        // 1,209,600,000 ms, which still fits in an int. On later runs it runs the location check
        // instead.
        if(prefs.getBoolean("firstRun", true)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            long time_in_14_days = System.currentTimeMillis() + (14 * 86400000);
            prefs.edit().putLong("nextTimeRate", time_in_14_days).apply();

            prefs.edit().putBoolean("firstRun", false).apply();
        } else {
            dissmissMoucheh();
        }
    }

    void dissmissMoucheh(){
        LocationChecker lc = new LocationChecker(this);
        lc.checkLocation(null);
    }

    /**
     * Issues a GET to the URL in the updatesCheck string resource, and UpdateCheckHandler handles
     * the response.
     */
    void checkForUpdates(){
        ApiRequest request = new ApiRequest();
        request.method = "GET";
        request.url = getString(R.string.updatesCheck);
        new ApiCall(this, request, new UpdateCheckHandler(this)).execute();
    }

}
