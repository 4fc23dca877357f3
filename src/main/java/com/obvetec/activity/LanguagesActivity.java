package com.obvetec.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.review.ui.LanguagesFragment;

import app.util.AppHelpers;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;
import com.yariksoffice.lingver.Lingver;

/**
 * Single-pane host of LanguagesFragment, opened by Preferences for result 8888. The fragment sets
 * the result ("langChanged") and finishes this screen when another language is picked.
 */
public class LanguagesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.title_activity_languages));

        // LanguagesFragment is a platform fragment, so the platform FragmentManager hosts it.
        if (getFragmentManager().findFragmentById(R.id.frameContent) == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.frameContent, new LanguagesFragment())
                    .commit();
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
