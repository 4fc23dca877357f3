package com.obvetec.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;
import com.yariksoffice.lingver.Lingver;

/**
 * Shown after a successful sign-up: the account must be activated through the link sent by email.
 * Leaving it returns to the login screen (CreateUserActivity has finished).
 */
public class CreateUserSuccessfullyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user_successfully);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.title_activity_create_user));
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
