/*
 * Fills the currency converter screen's ad slot when an ad arrives. A click on the image opens the
 * ad's URL and then records a click. The image is loaded through Picasso, and only a successful
 * load records an impression and slides the ad in. A null ad returns before the refresh timer is
 * started.
 */
package app.listener;

import app.util.AppHelpers;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.session.AdModelListener;


import com.obvetec.activity.CurrencyConverterActivity;
import com.obvetec.model.Ad;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CurrencyAdCallback implements AdModelListener {

    public final CurrencyConverterActivity activity;

    public CurrencyAdCallback(CurrencyConverterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdReceived(final Ad ad) {
        if(ad == null){
            return;
        }
        // The click handler reads the ad from this tag, so the tag must hold an Ad.
        activity.adsImage.setTag(ad);
        activity.adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing URL or no app to open it throws here, so the click is dropped and
                    // no click is recorded.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((Ad) v.getTag()).getUrl())));
                    AppHelpers.recordAdClick((Ad) v.getTag(), activity);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });
        RequestCreator request = Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl());
        request.fit();
        request.into(activity.adsImage, new Callback() {
            @Override
            public void onSuccess() {
                AppHelpers.recordAdImpression(ad, activity);
                // The image drops by its own height and then animates back up by the same amount.
                // For example, at y 500 with height 80 it jumps to 580 and slides back to 500.
                activity.adsImage.setY(activity.adsImage.getY() + activity.adsImage.getHeight());
                activity.adsLayout.setVisibility(View.VISIBLE);

                activity.adsImage.animate().yBy(0 - activity.adsImage.getHeight());
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // The timer starts right after the load is requested, whether or not the image loads.
        activity.refreshTimer.start();

    }
}
