/*
 * Hosts SoundSettingsFragment under a title in the chosen language, with an Up arrow in the action
 * bar that simply closes the screen.
 */
package com.obvetec.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.review.ui.SoundSettingsFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class SoundSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound_settings);
        ActionBar ab = getSupportActionBar();
        // The action bar is used without a null check, so this screen relies on its theme
        // providing one.
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_activity_sound_settings));

        // The fragment is added through getFragmentManager rather than the support manager used by
        // the other screens, and it replaces whatever sits in frameContent.
        getFragmentManager().beginTransaction()
                .replace(R.id.frameContent, new SoundSettingsFragment())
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
