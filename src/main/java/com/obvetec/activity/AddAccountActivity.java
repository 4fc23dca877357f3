package com.obvetec.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.review.ui.AddAccountFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

/**
 * Hosts the add-account form; AddAccountCallback finishes it once the server takes the account.
 */
public class AddAccountActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle ab) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(ab);
        setContentView(R.layout.members_activity);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.addAccount));

        // The form is an android.app.Fragment, so it goes through the platform fragment manager;
        // after a recreation the restored form stays.
        if (ab == null) {
            getFragmentManager().beginTransaction().replace(R.id.frameMain, new AddAccountFragment()).commit();
        }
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
