/*
 * Shows the user-profile screen: it applies the app's chosen locale, turns on the action bar's up
 * arrow, titles the screen from the profile string, and puts a new ProfileFragment into the main
 * frame. Tapping the up arrow finishes the activity.
 */
package com.obvetec.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.review.ui.ProfileFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class MembersActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle ab) {
        // The locale is applied before super.onCreate and setContentView so that the layout and
        // the title string below resolve in the chosen language.
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(ab);
        setContentView(R.layout.members_activity);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.prefUserProfile));

        // A fresh fragment is built on every onCreate, including after recreation. Replace swaps
        // out any fragment already in frameMain rather than stacking a second one.
        ProfileFragment pf = new ProfileFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameMain, pf);
        ft.setTransition(4099);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
