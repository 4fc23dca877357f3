/*
 * Lets the user pick a forex broker from a list fetched from the server, and hands the choice back
 * to the calling screen as an activity result. onCreate wires the views and then calls
 * loadBrokers, which switches to the loading view and sends a POST through ApiCall with a
 * BrokerListCallback bound to this activity. Typing in the owner-name box narrows the rows through
 * the adapter's filter, and tapping a row returns that Broker with RESULT_OK. The try-again link
 * reloads the list, and so does the broker radio button when no "type" extra is given.
 */
package com.obvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.BrokerFilterAdapter;
import app.listener.BrokerListCallback;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.review.ui.ProfileFragment;

import app.util.AppHelpers;

import com.obvetec.R;
import com.obvetec.model.Broker;
import com.obvetec.services.ApplicationLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterBrokerActivity extends AppCompatActivity
{
    public static final int defaultIndex = 0;

    public View loadingView;
    public View tryAgainLayout;

    public ListView brokerList;
    public BrokerFilterAdapter adapter;

    public List<Broker> brokers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the app's chosen language before super.onCreate and layout inflation, so the
        // strings and layout below resolve in that locale.
        com.yariksoffice.lingver.Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_broker);
        loadingView = findViewById(R.id.layLoading);
        tryAgainLayout = findViewById(R.id.layTryAgain);

        findViewById(R.id.txtTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainLayout.setVisibility(View.GONE);
                brokers.clear();
                loadBrokers();
            }
        });

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.title_activity_filter_broker));

        adapter = new BrokerFilterAdapter(FilterBrokerActivity.this);
        brokerList = (ListView) findViewById(R.id.filter_broker_broker_list);
        brokerList.setAdapter(adapter);

        final EditText ownerName = (EditText) findViewById(R.id.filter_broker_owner_name);

        // -1 marks a missing "type" extra, and only that case shows the radGBB group and attaches
        // the radio listener.
        final int type = getIntent().getIntExtra("type", -1);

        if(type == -1)
        {
            findViewById(R.id.radGBB).setVisibility(View.VISIBLE);
            ((RadioButton) findViewById(R.id.radBroker)).setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isChecked is not read, so both checking and unchecking radBroker land here;
                    // clearing the box also re-runs the filter with an empty query before the
                    // reload.
                    ownerName.setText("");
                    loadBrokers();
                }
            });
        }

        ownerName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s) {
                if(adapter != null)
                {
                    // Each edit re-runs the adapter's filter on the whole current text, so an
                    // emptied box passes an empty query.
                    adapter.filter.filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        brokerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Find selected broker
                Broker broker = adapter.filtering ? adapter.filteredBrokers.get(position) : brokers.get(position);
                // The clicked position indexes the filtered list while the adapter is filtering
                // and brokers otherwise, so the adapter's unfiltered rows must line up with
                // brokers by index.
                Intent intent = new Intent();
                // The caller reads the chosen Broker back from the result Intent under the
                // "broker" key.
                intent.putExtra("broker", broker);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Get brokers from server
        loadBrokers();
    }

    public final void loadBrokers()
    {
        // Hides the retry and list views and shows the spinner; nothing in this method makes the
        // list visible again.
        tryAgainLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        brokerList.setVisibility(View.GONE);

        ApiRequest request = new ApiRequest();
        request.method = "POST";
        // The signed-in user's token goes in as a bearer header, so ProfileFragment.currentUser
        // must be set before this runs.
        request.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
        request.url = ApplicationLoader.membersApiUrl + "getBrokerList";
        // brokerType is always FOREXBROKER here, whatever the radio buttons or the "type" extra
        // hold.
        String type = "FOREXBROKER";
        request.params.put("brokerType", type);

        new ApiCall(FilterBrokerActivity.this, request, new BrokerListCallback(FilterBrokerActivity.this)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without calling setResult, so the caller gets
        // RESULT_CANCELED.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
