/*
 * Hosts the notification filter fragment and rebuilds it when a reload is asked for. onCreate and
 * showFilterFragment build the fragment the same way: it gets the filter type from the intent and
 * a listener that lets it change the activity title. A rebuild comes either from the static
 * reloadPending flag, checked in onResume, or from a sign-out broadcast received while the screen
 * is in front. Back and Up both let the fragment handle the press first.
 */
package com.obvetec.activity;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.model2.NavigationItem;
import app.review.ui.NotificationFilterFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class FilterActivity extends AppCompatActivity {
    public NavigationItem filterType;

    @Override public void onBackPressed() {
        // handleBack returns true when the fragment consumed the press; only otherwise does the
        // activity close.
        if (!filterFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_activity_new);
        // The static flag outlives this instance. Clearing it here keeps a request left from an
        // earlier instance from rebuilding the fragment just created.
        reloadPending = false;

        filterType = (NavigationItem) getIntent().getSerializableExtra("type");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.title_activity_filter));

        FragmentManager fm = getFragmentManager();

        filterFragment = new NotificationFilterFragment();
        filterFragment.titleListener = new NotificationFilterFragment.TitleListener() {
            @Override public void onTitleChanged(String text) {
                FilterActivity.this.setTitle(text);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", filterType);
        filterFragment.setArguments(bundle);

        fm.beginTransaction().add(R.id.frameMain, filterFragment).commit();
    }

    /**
     * Because the flag is static, it can be set without a reference to this activity, and the next
     * onResume consumes it.
     */
    public static boolean reloadPending = false;
    public NotificationFilterFragment filterFragment;

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing Up through onBackPressed gives it the same fragment-first handling as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public UserSignedOutReceiver signOutReceiver;

    public void showFilterFragment() {
        FragmentManager fm = getFragmentManager();

        filterFragment = new NotificationFilterFragment();
        filterFragment.titleListener = new NotificationFilterFragment.TitleListener() {
            @Override public void onTitleChanged(String text) {
                FilterActivity.this.setTitle(text);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", filterType);
        filterFragment.setArguments(bundle);

        // This uses add, not replace, so each rebuild places a new fragment over the old ones in
        // frameMain. filterFragment moves to the newest one, which is the one Back consults.
        fm.beginTransaction().add(R.id.frameMain, filterFragment).commit();
    }

    public class UserSignedOutReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            showFilterFragment();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (signOutReceiver != null) {
            try {
                unregisterReceiver(signOutReceiver);
            } catch (Exception ex) {
                // A failed unregister is only logged. The field is still cleared below, so
                // onResume always registers a fresh receiver.
                Log.e("mhm", "unregisterReceiver exception: " + ex.toString());
            }
            signOutReceiver = null;
        }
    }

    @Override public void onResume() {
        super.onResume();

        if (reloadPending) {
            showFilterFragment();
            reloadPending = false;
        }

        // The receiver exists only between onResume and onPause, so a broadcast sent while the
        // screen is paused is not seen here.
        IntentFilter intf = new IntentFilter("com.pforex.userSignedOut");
        signOutReceiver = new UserSignedOutReceiver();
        registerReceiver(signOutReceiver, intf);
    }
}
