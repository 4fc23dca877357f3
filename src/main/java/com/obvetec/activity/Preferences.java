/*
 * Settings screen showing the package, language, timezone, app version and signed-in user, where
 * tapping a row opens either a separate activity (single-pane layout) or a fragment placed in the
 * frameSetting container (two-pane layout, detected by that container existing). A single click
 * listener serves every row, keyed on view id, and records the chosen row in selectedLayoutId so
 * back and home presses can first be offered to the notification fragment. The static
 * ProfileFragment.currentUser drives the package label, the profile row and the login/logout row.
 * Results from the package and language screens return through onActivityResult, and the static
 * reloadRequired flag lets onResume rebuild the notification page.
 */
package com.obvetec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import app.session.AuthManager;
import app.billing.BillingHelper;
import app.billing.BillingReceiver;
import app.database.DatabaseHelper;
import app.review.ui.LanguagesFragment;
import app.review.ui.NotificationFilterFragment;
import app.review.ui.PackagesFragment;
import app.review.ui.ProfileFragment;
import app.review.ui.SoundSettingsFragment;
import com.obvetec.services.ApplicationLoader;
import app.model2.NavigationItem;

import java.util.TimeZone;

/**
 * Receives billing broadcasts through BillingReceiver.ReceiverCallback so that an open package
 * fragment can refresh its purchases.
 */
public class Preferences extends AppCompatActivity implements BillingReceiver.ReceiverCallback {
    /**
     * Request code for LanguagesActivity; the same value is also used as the result code when a
     * language result is passed on to this activity's caller.
     */
    final int LANG_SELECTION = 8888;
    /**
     * Request code for the package screen; because it is 0, onActivityResult treats any result
     * with request code 0 as a package selection.
     */
    final int PACKAGE_REQUEST = 0;
    /**
     * Row whose page is on show; it starts at the notification row, the row that the two-pane
     * layout opens first, and the back and home handlers compare against it.
     */
    public int selectedLayoutId = R.id.layNotification;
    public SharedPreferences prefs;
    public TextView packageText, languageText, timezoneText, userText, userLabel;
    public View packageLayout, timezoneLayout, notificationLayout, userLayout, languageLayout, profileLayout, soundLayout;
    public FrameLayout settingFrame;
    public String versionName;
    public TextView upText;
    public ImageView upImage;
    /**
     * Set only when the package row opens its fragment in two-pane mode; while non-null it gets
     * first claim on activity results and billing broadcasts.
     */
    public PackagesFragment packageFragment;
    /**
     * Current notification page; a new instance replaces it each time that page is reopened, so
     * back handling always reaches the one on screen.
     */
    public NotificationFilterFragment notificationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the saved language before super.onCreate and setContentView so the layout and
        // strings inflate in that locale.
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        this.setTitle(getString(R.string.title_activity_languages));
        // Cleared on every creation; a later onResume rebuilds the notification page only if this
        // static flag is set again after this point.
        reloadRequired = false;
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        this.setTitle(getString(R.string.title_activity_settings));
        // Called only for its side effect; the returned instance is not kept.
        DatabaseHelper.getInstance(this);
        prefs = getSharedPreferences("PFPref", Context.MODE_PRIVATE);

        try {
            // On NameNotFoundException versionName stays null and the version label shows empty
            // text.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txtVersion)).setText(versionName);
        packageText = (TextView) findViewById(R.id.txtPackage);
        // Guests see the fixed label Free; signed-in users see the label of their level.
        packageText.setText(ProfileFragment.currentUser.isGuest() ? "Free" : ProfileFragment.currentUser.getLevel().label);

        languageText = (TextView) findViewById(R.id.txtLang);
        // Falls back to English when no language word has been saved under langWord.
        languageText.setText(prefs.getString("langWord", "English"));

        timezoneText = (TextView) findViewById(R.id.txtTimezone);
        TimeZone tz = TimeZone.getDefault();
        timezoneText.setText(tz.getDisplayName());

        userLabel = (TextView) findViewById(R.id.txtUserLbl);
        userText = (TextView) findViewById(R.id.txtUser);

        packageLayout = findViewById(R.id.layPackage);
        languageLayout = findViewById(R.id.layLang);
        timezoneLayout = findViewById(R.id.layTimezone);
        notificationLayout = findViewById(R.id.layNotification);
        userLayout = findViewById(R.id.layuser);
        profileLayout = findViewById(R.id.layProfile);
        soundLayout = findViewById(R.id.laySoundSettings);

        // Users attached to a broker who have no email get no profile row.
        if (ProfileFragment.currentUser.getBroker() != null && !ProfileFragment.currentUser.hasEmail())
            profileLayout.setVisibility(View.GONE);

        // The settings frame only exists in the two-pane layout
        settingFrame = ((FrameLayout) findViewById(R.id.frameSetting));
        // The up arrow and up text exist only alongside the frame; both act as a back press, so
        // the notification fragment can step back a level before the activity closes.
        if (settingFrame != null) {
            upImage = (ImageView) findViewById(R.id.imgUp);
            upText = (TextView) findViewById(R.id.txtNotificationUp);
            // Right-to-left layouts use the right-pointing arrow instead.
            if (getResources().getBoolean(R.bool.is_right_to_left)) {
                upImage.setImageResource(R.drawable.right);
            }
            View.OnClickListener backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Preferences.this.onBackPressed();
                }
            };
            upImage.setOnClickListener(backClickListener);
            upText.setOnClickListener(backClickListener);
        }
        // Shared by every row; in two-pane mode each page branch clears all highlights, marks its
        // own row and swaps the frame content, while the profile and timezone rows only launch an
        // activity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every notification page opened from this screen is for AllSignal.
                final NavigationItem type = NavigationItem.AllSignal;
                switch (view.getId()) {
                    case R.id.laySoundSettings:
                        selectedLayoutId = R.id.laySoundSettings;
                        if (settingFrame == null)
                            startActivity(new Intent(Preferences.this, SoundSettingsActivity.class));
                        else {
                            clearHighlights();
                            // Highlight colour; the notification branch reads this exact value
                            // back to tell whether its page is already shown.
                            soundLayout.setBackgroundColor(0x330000ff);
                            // Pages other than notifications do not use the up-text breadcrumb, so
                            // the up controls are hidden.
                            upImage.setVisibility(View.GONE);
                            upText.setVisibility(View.GONE);
                            getFragmentManager().beginTransaction().replace(R.id.frameSetting, new SoundSettingsFragment()).commit();
                        }
                        break;
                    case R.id.layProfile:
                        if (!ProfileFragment.currentUser.isGuest())
                            startActivity(new Intent(Preferences.this, MembersActivity.class));
                        else
                            startActivity(new Intent(Preferences.this, LoginActivity.class));
                        break;
                    case R.id.layTimezone:
                        // Opens the system date and time settings; onResume re-reads the default
                        // timezone when the user returns.
                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        break;
                    case R.id.layLang:
                        selectedLayoutId = R.id.layLang;
                        // In single-pane mode the language result comes back through
                        // onActivityResult, which passes it on and closes this screen.
                        if (settingFrame == null)
                            startActivityForResult(new Intent(Preferences.this, LanguagesActivity.class), LANG_SELECTION);
                        else {
                            clearHighlights();
                            languageLayout.setBackgroundColor(0x330000ff);
                            upImage.setVisibility(View.GONE);
                            upText.setVisibility(View.GONE);
                            getFragmentManager().beginTransaction().replace(R.id.frameSetting, new LanguagesFragment()).commit();
                        }
                        break;
                    case R.id.layPackage:
                        selectedLayoutId = R.id.layPackage;
                        clearHighlights();
                        if (settingFrame == null)
                            startActivityForResult(new Intent(Preferences.this, PForexPackages.class), PACKAGE_REQUEST);
                        else {
                            clearHighlights();
                            packageLayout.setBackgroundColor(0x330000ff);
                            upImage.setVisibility(View.GONE);
                            upText.setVisibility(View.GONE);
                            packageFragment = new PackagesFragment();
                            Bundle b = new Bundle();
                            b.putBoolean("showBack", true);
                            packageFragment.setArguments(b);
                            getFragmentManager().beginTransaction().replace(R.id.frameSetting, packageFragment).commit();
                        }
                        break;
                    case R.id.layNotification:
                        selectedLayoutId = R.id.layNotification;
                        // For example, in two-pane mode the first tap, made by the callOnClick at
                        // the end of onCreate, finds no background and builds the page; a second
                        // tap finds the highlight colour and returns without rebuilding.
                        if(settingFrame == null) {
                            startActivity(new Intent(Preferences.this, FilterActivity.class).putExtra("type",type));
                        } else {
                            // Already showing the notification settings
                            if (notificationLayout.getBackground() != null && ((ColorDrawable) notificationLayout.getBackground()).getColor() == 0x330000ff)
                                return;
                            clearHighlights();
                            notificationLayout.setBackgroundColor(0x330000ff);
                            upImage.setVisibility(View.INVISIBLE);
                            upText.setVisibility(View.INVISIBLE);
                            notificationFragment = new NotificationFilterFragment();
                            // The fragment reports its page title: the root filter title hides the
                            // up controls, while any deeper title is shown beside the up arrow so
                            // that tapping either one goes back a level.
                            notificationFragment.titleListener = new NotificationFilterFragment.TitleListener() {
                                @Override
                                public void onTitleChanged(String title) {
                                    if (getString(R.string.title_activity_filter).equals(title)) {
                                        upText.setVisibility(View.INVISIBLE);
                                        upImage.setVisibility(View.INVISIBLE);
                                    } else {
                                        upText.setText(title);
                                        upText.setVisibility(View.VISIBLE);
                                        upImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            };
                            Bundle b = new Bundle();
                            b.putSerializable("type",type);
                            notificationFragment.setArguments(b);
                            getFragmentManager().beginTransaction().replace(R.id.frameSetting, notificationFragment).commit();
                        }
                        break;
                    case R.id.layuser:
                        // Signed-in users are asked to confirm signing out; guests go to the login
                        // screen instead.
                        if (!ProfileFragment.currentUser.isGuest()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                            alert.setTitle(Preferences.this.getString(R.string.diaogLogoutTitle))
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.diaogLogoutOk, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            // The sign-out work runs in onFinish about 100 ms
                                            // later; until then the label set just below shows the
                                            // logging-out text, and onTick does nothing.
                                            new CountDownTimer(100, 200) {
                                                @Override
                                                public void onTick(long l) {
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // After the session is cleared, the notification
                                                    // page is rebuilt in two-pane mode and the user row
                                                    // returns to its login wording.
                                                    AuthManager.instance.clearSession(Preferences.this, true);
                                                    if (settingFrame != null)
                                                        showNotificationFragment();
                                                    userText.setText(getString(R.string.Login));
                                                    userLabel.setText(getString(R.string.prefMembers));
                                                }
                                            }.start();

                                            userText.setText(getString(R.string.loggingOut));
                                            // Sets the static flag on MainActivity at once, before
                                            // the delayed sign-out runs.
                                            MainActivity.needsReset = true;
                                        }
                                    })
                                    .setNegativeButton(R.string.diaogLogoutCancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_members)
                                    .setMessage(Preferences.this.getString(R.string.diaogLogoutText))
                                    .show();

                        } else startActivity(new Intent(Preferences.this, LoginActivity.class));
                        break;
                }
            }
        };
        // The package row is clickable only when there is no broker; with a broker it stays
        // visible but does nothing.
        if (ProfileFragment.currentUser == null || ProfileFragment.currentUser.getBroker() == null)
            packageLayout.setOnClickListener(onClickListener);
        languageLayout.setOnClickListener(onClickListener);
        timezoneLayout.setOnClickListener(onClickListener);
        notificationLayout.setOnClickListener(onClickListener);
        profileLayout.setOnClickListener(onClickListener);
        userLayout.setOnClickListener(onClickListener);
        soundLayout.setOnClickListener(onClickListener);
        // Two-pane mode opens on the notification page by simulating a tap on its row, which also
        // highlights that row.
        if (settingFrame != null)
            notificationLayout.callOnClick();
    }

    // Resets the highlight of every settings row
    public final void clearHighlights() {
        languageLayout.setBackgroundColor(0);
        notificationLayout.setBackgroundColor(0);
        packageLayout.setBackgroundColor(0);
        timezoneLayout.setBackgroundColor(0);
        userLayout.setBackgroundColor(0);
        profileLayout.setBackgroundColor(0);
        soundLayout.setBackgroundColor(0);
    }

    /**
     * Rebuilds the notification page from scratch without touching row highlights; used after
     * sign-out and when reloadRequired is set. It needs the two-pane layout, since it uses the up
     * controls and frameSetting that exist only there.
     */
    public final void showNotificationFragment() {
        upText.setVisibility(View.INVISIBLE);
        upImage.setVisibility(View.INVISIBLE);
        notificationFragment = new NotificationFilterFragment();
        notificationFragment.titleListener = new NotificationFilterFragment.TitleListener() {
            @Override
            public void onTitleChanged(String title) {
                if (getString(R.string.title_activity_filter).equals(title))
                {
                    upText.setVisibility(View.INVISIBLE);
                    upImage.setVisibility(View.INVISIBLE);
                }
                else
                {
                    upText.setText(title);
                    upText.setVisibility(View.VISIBLE);
                    upImage.setVisibility(View.VISIBLE);
                }
            }
        };
        Bundle b = new Bundle();
        b.putSerializable("type",NavigationItem.AllSignal);
        notificationFragment.setArguments(b);
        getFragmentManager().beginTransaction().replace(R.id.frameSetting, notificationFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home is offered to the notification fragment first; if the fragment steps back
                // within its own pages the event is consumed, otherwise it falls through to the
                // default handling.
                if (selectedLayoutId == R.id.layNotification && notificationFragment != null
                        && notificationFragment.handleBack())
                    return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Same rule as for home: the notification page may consume back to leave a sub-page, and
        // the selectedLayoutId check keeps other pages from routing back to it.
        if (selectedLayoutId == R.id.layNotification && notificationFragment != null && notificationFragment.handleBack())
            return;
        super.onBackPressed();
    }

    public void onResume() {
        super.onResume();
        // Refreshes the user row each time the screen returns, for example after signing in from
        // LoginActivity or MembersActivity.
        if (ProfileFragment.currentUser.isGuest())
            userText.setText(getString(R.string.Login));
        else {
            userLabel.setText(ProfileFragment.currentUser.getUsername());
            userText.setText(getString(R.string.prefSign_Out));
        }
        // Picks up a timezone changed in the system settings opened from the timezone row.
        timezoneText.setText(TimeZone.getDefault().getDisplayName());
        // Only two-pane mode has a frame to rebuild; the flag is public and static, so it can be
        // set from outside this instance.
        if (settingFrame != null&&reloadRequired) {
            showNotificationFragment();
            reloadRequired = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // The package fragment gets first claim, so its purchase flow can consume its own request
        // codes before the checks below.
        if (packageFragment != null && packageFragment.handleActivityResult(requestCode, resultCode, data))
            return;
        // Results that carry no Intent are dropped without reaching super.
        if (data == null) {
            return;
        }
        // For example, PForexPackages returning selected=X with request code 0 shows X as the
        // package label.
        if (requestCode == PACKAGE_REQUEST) {
            packageText.setText(data.getStringExtra("selected"));
            handled = true;
        } else if (requestCode == LANG_SELECTION) {
            // A language result is passed on with result code LANG_SELECTION and this screen
            // finishes, leaving the caller to act on the langChanged flag.
            Intent i = new Intent();
            i.putExtra("langChanged", data.getBooleanExtra("langChanged", false));
            this.setResult(LANG_SELECTION, i);
            this.finish();
            handled = true;
        } else if (requestCode == 2) {
            timezoneText.setText(data.getStringExtra("selected"));
            handled = true;
        }
        // Any result not matched above goes to the default handling.
        if (!handled)
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        super.onStart();
        // A launchPref extra opens the language page on start, in either layout.
        if (getIntent().getBooleanExtra("launchPref", false)) {
            // Clearing the extra on the activity's own Intent stops the page from reopening on
            // each later onStart, such as after returning from LanguagesActivity.
            getIntent().putExtra("launchPref", false);
            if (settingFrame == null)
                startActivityForResult(new Intent(Preferences.this, LanguagesActivity.class), LANG_SELECTION);
            else {
                clearHighlights();
                languageLayout.setBackgroundColor(0x330000ff);
                upImage.setVisibility(View.GONE);
                upText.setVisibility(View.GONE);
                getFragmentManager().beginTransaction().replace(R.id.frameSetting, new LanguagesFragment()).commit();
            }
        }
    }

    @Override
    public void onBroadcastReceived() {
        // Only an open package fragment is refreshed; without one the broadcast is ignored.
        if (packageFragment != null)
            try {
                packageFragment.billingHelper.queryInventoryAsync(false, null, null, packageFragment.inventoryListener);
            } catch (BillingHelper.BillingException e) {
                Log.e("mhm", "Error querying inventory. Another async operation in progress.");
            }
    }

    /**
     * Public and static so it can be set from outside this instance; onResume reads it and clears
     * it.
     */
    public static boolean reloadRequired;
    @Override
    public void onPause() {
        super.onPause();
    }
}
