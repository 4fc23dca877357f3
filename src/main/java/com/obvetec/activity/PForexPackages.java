/*
 * Hosts PackagesFragment and routes system events to it. The fragment is created only when
 * frameSetting is empty, using the framework FragmentManager, and is kept in packagesFragment. Up
 * and back close the fragment's open detail view before leaving. Billing broadcasts start an
 * asynchronous inventory query with the fragment's listener, and activity results are offered to
 * the fragment first.
 */
package com.obvetec.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingHelper;
import app.billing.BillingReceiver;
import app.review.ui.PackagesFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class PForexPackages extends AppCompatActivity implements BillingReceiver.ReceiverCallback {

    public PackagesFragment packagesFragment;

    @Override
    public void onCreate(Bundle savedInstance) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstance);
        setContentView(R.layout.activity_pforex_packages);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.title_activity_Packages));
        FragmentManager fm = getFragmentManager();

        // After recreation the framework restores the old fragment, so nothing is added and
        // packagesFragment stays null. The handlers below check for null before using it.
        if(fm.findFragmentById(R.id.frameSetting) == null) {
            packagesFragment = new PackagesFragment();

            Bundle arg = new Bundle();
            arg.putBoolean("showBack", false);
            packagesFragment.setArguments(arg);

            fm.beginTransaction().add(R.id.frameSetting, packagesFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if(packagesFragment != null) {
                boolean consume = false;
                // Close the open detail first; only leave when nothing was open
                if (packagesFragment.showingDetail) {
                    packagesFragment.closeDetail(packagesFragment.detailView, packagesFragment.listView);
                    consume = true;
                }
                if(!consume)
                    finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBroadcastReceived() {
        if(packagesFragment != null)
        {
            try {
                // Results arrive through the fragment's inventoryListener, not as a return value
                // here.
                packagesFragment.billingHelper.queryInventoryAsync(false, null, null, packagesFragment.inventoryListener);
            }
            catch (BillingHelper.BillingException billingException)
            {
                // A BillingException is logged and the broadcast is otherwise dropped, with no
                // retry scheduled.
                Log.e("mhm", "Error querying inventory. Another async operation in progress.");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(packagesFragment != null) {
            // When the fragment's handler returns true, the result counts as consumed and the
            // framework's onActivityResult is not called.
            if (packagesFragment.handleActivityResult(requestCode, resultCode, intent)) {
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the up arrow: it first closes an open detail, and the default back handling
        // runs only when nothing was open.
        boolean consume = false;

        if(packagesFragment != null) {
            if (packagesFragment.showingDetail) {
                packagesFragment.closeDetail(packagesFragment.detailView, packagesFragment.listView);
                consume = true;
            }
        }

        if(!consume)
            super.onBackPressed();
    }
}
