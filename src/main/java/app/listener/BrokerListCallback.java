/*
 * Handles the broker list response for the broker filter screen. A 200 response with service
 * status "0" is parsed into Broker objects, which are added to the activity's list and shown
 * through its adapter. Any other status shows the try-again layout and a toast with that status
 * text, and returns with the loading view still visible. Every other path hides the loading view
 * at the end.
 */
package app.listener;

import app.util.AppHelpers;
import android.view.View;
import android.widget.Toast;

import app.model2.MarketType;
import app.network.ApiCall;

import com.obvetec.activity.FilterBrokerActivity;
import com.obvetec.model.Broker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerListCallback implements ApiCall.ResultCallback {

    public final FilterBrokerActivity activity;

    public BrokerListCallback(FilterBrokerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String result) {
        if (resultCode == 200) {
            String errorMsg = AppHelpers.serviceStatus(result);
            if (!errorMsg.equals("0")) {
                activity.tryAgainLayout.setVisibility(View.VISIBLE);
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            // Brokers are collected in a temporary list first. If a JSONException stops parsing
            // partway, the brokers parsed before it are still added.
            List<Broker> temp = new ArrayList<>();
            Broker broker;

            try {
                JSONArray boArray = new JSONObject(result).getJSONArray("result");

                for (int i = 0; i < boArray.length(); i++) {
                    final JSONObject json = boArray.getJSONObject(i);
                    broker = new Broker();
                    broker.setId(json.getLong("id"));
                    broker.setBrokerName(json.getString("brokerName"));

                    // The match ignores case, and any brokerType other than BINARYOPTION becomes
                    // FOREXBROKER.
                    if (json.getString("brokerType")
                            .equalsIgnoreCase("BINARYOPTION")) {
                        broker.setBrokerType(MarketType.BINARYOPTION);
                    } else {
                        broker.setBrokerType(MarketType.FOREXBROKER);
                    }

                    temp.add(broker);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // addAll appends, so a second response adds to the list instead of replacing it. The
            // adapter is then given the same list object as the activity.
            activity.brokers.addAll(temp);
            activity.adapter.allBrokers = activity.brokers;
            activity.adapter.notifyDataSetChanged();

            activity.brokerList.setVisibility(View.VISIBLE);
        }
        activity.loadingView.setVisibility(View.GONE);
    }
}
