/*
 * Fills the related signals section of the history screen from one response. Two entries from the
 * TradingSignal array go into the TA slots, and two from TechnicalAnalysis go into the TS slots.
 * Each slot gets a label, an image loaded by Picasso, and the signal id as the image's tag. One
 * shared listener then opens SignalDetailActivity for the tapped id. The loading view is hidden on
 * every path. The section is shown only when all four slots are filled without an exception.
 */
package app.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.activity.CCHistoryActivity;
import com.obvetec.activity.SignalDetailActivity;
import com.obvetec.services.ApplicationLoader;

import app.network.ApiCall;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.squareup.picasso.Picasso;

public class RelatedSignalsCallback implements ApiCall.ResultCallback {

    public final CCHistoryActivity activity;

    public RelatedSignalsCallback(CCHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String result) {
        if (resultCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray tradingSignals = jsonObject.getJSONArray("TradingSignal");
                JSONArray tsSignals = jsonObject.getJSONArray("TechnicalAnalysis");

                // Each array needs at least two entries. A missing entry or key throws
                // JSONException, which skips every later step. Slots filled before the failure
                // stay filled, but loadingView and the related section are then hidden.
                JSONObject signals = tradingSignals.getJSONObject(0);
                ((TextView) activity.findViewById(R.id.lblTA1)).setText(signals.getJSONObject("subType")
                        .getString("name"));

                // The image address is built from the asset host under
                // ApplicationLoader.altDomain, then /signal/, the timeframe name, a slash, the
                // signal id and a desktop client query. For example, timeframe H1 and id 42 give
                // the path /signal/H1/42 with ?client=desktop. Passing null as the Picasso
                // callback means no load result is reported.
                Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + signals.getJSONObject("timeframe")
                        .getString("name") + "/" + signals.getString("id") + "?client=desktop")
                        .into((ImageView) activity.findViewById(R.id.imgTA1), null);

                // The id is stored as the tag because the click listener below reads it back from
                // the tag. It must stay a String for the cast there.
                activity.findViewById(R.id.imgTA1).setTag(signals.getString("id"));

                signals = tradingSignals.getJSONObject(1);
                ((TextView) activity.findViewById(R.id.lblTA2)).setText(signals.getJSONObject("subType")
                        .getString("name"));

                Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + signals.getJSONObject("timeframe")
                        .getString("name") + "/" + signals.getString("id") + "?client=desktop")
                        .into((ImageView) activity.findViewById(R.id.imgTA2), null);

                activity.findViewById(R.id.imgTA2)
                        .setTag(signals.getString("id"));

                // Entries from the TechnicalAnalysis array fill the TS slots, in the same order
                // and with the same keys as the TA slots.
                signals = tsSignals.getJSONObject(0);
                ((TextView) activity.findViewById(R.id.lblTS1)).setText(signals.getJSONObject("subType")
                        .getString("name"));

                Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + signals.getJSONObject("timeframe")
                        .getString("name") + "/" + signals.getString("id") + "?client=desktop")
                        .into((ImageView) activity.findViewById(R.id.imgTS1), null);

                activity.findViewById(R.id.imgTS1)
                        .setTag(signals.getString("id"));

                signals = tsSignals.getJSONObject(1);
                ((TextView) activity.findViewById(R.id.lblTS2)).setText(signals.getJSONObject("subType")
                        .getString("name"));

                Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + signals.getJSONObject("timeframe")
                        .getString("name") + "/" + signals.getString("id") + "?client=desktop")
                        .into((ImageView) activity.findViewById(R.id.imgTS2), null);

                activity.findViewById(R.id.imgTS2)
                        .setTag(signals.getString("id"));


                // A single listener serves all four images. It knows which signal was tapped only
                // from the tag of the clicked view.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String id = (String) view.getTag();
                        Bundle bundle = new Bundle();
                        // The id goes into the extras under signalId, which SignalDetailActivity
                        // reads back from its intent.
                        bundle.putSerializable("signalId", id);
                        Intent intent = new Intent(activity, SignalDetailActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                };

                // Listeners are attached only after all four slots parse, so an exception leaves
                // the images without click handlers.
                activity.findViewById(R.id.imgTA1)
                        .setOnClickListener(clickListener);
                activity.findViewById(R.id.imgTA2)
                        .setOnClickListener(clickListener);
                activity.findViewById(R.id.imgTS1)
                        .setOnClickListener(clickListener);
                activity.findViewById(R.id.imgTS2)
                        .setOnClickListener(clickListener);

                // The loading view is hidden and the related section shown only when every step
                // above has finished.
                activity.loadingView.setVisibility(View.GONE);
                activity.findViewById(R.id.layRelated).setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                activity.loadingView.setVisibility(View.GONE);
                activity.findViewById(R.id.layRelated).setVisibility(View.GONE);
            }
        } else {
            // A non-200 response hides both the loading view and the related section, the same as
            // a parse failure.
            activity.loadingView.setVisibility(View.GONE);
            activity.findViewById(R.id.layRelated).setVisibility(View.GONE);
        }
    }
}
