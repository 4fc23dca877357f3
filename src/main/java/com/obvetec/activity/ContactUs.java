/*
 * Shows a contact screen whose eight rows each hand off to another app through an implicit intent.
 * onCreate applies the saved app language, turns on the Up arrow and makes the activity itself the
 * click listener of every row. onClick then picks the intent by the clicked view's id, and
 * onOptionsItemSelected closes the screen on Up.
 */
package com.obvetec.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class ContactUs extends AppCompatActivity implements View.OnClickListener {

    @Override public void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView so the layout and the title
        // string below resolve in the chosen language rather than the device one.
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.title_activity_contact_us));

        // One listener serves all eight rows. A row added to the layout needs both a line here and
        // a matching branch in onClick, or its taps do nothing.
        findViewById(R.id.layPhone).setOnClickListener(this);
        findViewById(R.id.layWeb).setOnClickListener(this);
        findViewById(R.id.layMail).setOnClickListener(this);
        findViewById(R.id.layTwitter).setOnClickListener(this);
        findViewById(R.id.layFacebook).setOnClickListener(this);
        findViewById(R.id.layYoutube).setOnClickListener(this);
        findViewById(R.id.layTelegram).setOnClickListener(this);
        findViewById(R.id.layWhatsApp).setOnClickListener(this);
    }

    /**
     * An id with no branch does nothing. Only ActivityNotFoundException is caught: when no
     * installed app handles the intent, it is passed to FirebaseCrashlytics instead of crashing the screen, and
     * any other exception propagates.
     */
    @Override public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.layPhone) {
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100123")));
            } else if (id == R.id.layWeb) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://brokerportal.example")));
            } else if (id == R.id.layMail) {
                // SENDTO with a mailto URI limits the handlers to mail apps and fills in the
                // recipient.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@brokerhub.example", null)));
            } else if (id == R.id.layTwitter) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleBroker")));
            } else if (id == R.id.layFacebook) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleBroker/")));
            } else if (id == R.id.layYoutube) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID")));
            } else if (id == R.id.layTelegram) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplebroker")));
            } else if (id == R.id.layWhatsApp) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100123")));
            }
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate. Finishing returns to whichever
        // screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
