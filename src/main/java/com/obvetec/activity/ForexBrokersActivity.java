/*
 * Hosts the broker list screen. onCreate puts a ReviewListFragment2 into frameMain unless the app
 * language is "fa", in which case it puts a BrokerFarsiFragment there instead. Only the first case
 * stores the fragment in brokersFragment. onBackPressed uses that field to close an open search
 * panel on the fragment's pager before letting back leave the screen.
 */
package com.obvetec.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.review.ui.DetailFragment;
import app.review.ui.BrokerFarsiFragment;
import app.review.ui.ReviewListFragment2;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class ForexBrokersActivity extends AppCompatActivity
{
    public ReviewListFragment2 brokersFragment;

    @Override
    public void onBackPressed()
    {
        if (brokersFragment != null)
        {
            DetailFragment detailFragment = brokersFragment.detailFragment;

            // The pager's adapter is cast to ReviewPagerAdapter, so the fragment's viewPager must
            // carry that adapter type by the time back is pressed.
            ReviewListFragment2.ReviewPagerAdapter adapter = (ReviewListFragment2.ReviewPagerAdapter) brokersFragment.viewPager.getAdapter();
            View searchPanel = adapter.searchPanel;
            boolean handled = false;

            // Close the open search panel instead of leaving the screen
            if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
                // Closing goes through the close icon's own click handler, so whatever that
                // handler does on close also runs here.
                searchPanel.findViewById(R.id.imgCloseSearch).callOnClick();
                handled = true;
            }

            if(handled)
                return;
        }

        // Reached when there is no brokersFragment or the search panel is absent or not visible.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forex_brokers);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.Brokers));

        if(!ApplicationLoader.language.equals("fa"))
        {
            brokersFragment = new ReviewListFragment2();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.frameMain, brokersFragment);
            transaction.commit();
        }
        else
        {
            // This local shadows the brokersFragment field, so in Farsi the field stays null and
            // onBackPressed goes straight to the default behaviour.
            BrokerFarsiFragment brokersFragment = new BrokerFarsiFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.frameMain, brokersFragment);
            transaction.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity directly instead of going through onBackPressed.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
