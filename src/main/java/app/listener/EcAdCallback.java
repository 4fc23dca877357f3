/*
 * Shows a received ad in the EC detail screen's ad image. The image opens the ad's URL when
 * clicked and records the click afterwards. A successful Picasso load records an impression and
 * slides the image into view. The refresh timer starts for every non-null ad.
 */
package app.listener;

import app.util.AppHelpers;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.session.AdModelListener;


import com.obvetec.activity.ECDetailActivity;
import com.obvetec.model.Ad;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class EcAdCallback implements AdModelListener {

    public final ECDetailActivity activity;

    public EcAdCallback(ECDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdReceived(final Ad ad) {
        if(ad == null){
            return;
        }
        // The click handler reads the ad back from this tag, so the tag must hold an Ad.
        activity.adsImage.setTag(ad);
        activity.adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((Ad) v.getTag()).getUrl())));
                    AppHelpers.recordAdClick((Ad) v.getTag(), activity);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });
        // The image address is the ads address from ApplicationLoader with the ad's image path
        // appended.
        RequestCreator request = Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl());
        request.fit();
        request.into(activity.adsImage, new Callback() {
            @Override
            public void onSuccess() {
                AppHelpers.recordAdImpression(ad, activity);
                // The image moves down by its height and then animates back, so it slides in from
                // below. For example, y 300 with height 60 becomes 360 and returns to 300.
                activity.adsImage.setY(activity.adsImage.getY() + activity.adsImage.getHeight());
                activity.adsLayout.setVisibility(View.VISIBLE);

                activity.adsImage.animate().yBy(0 - activity.adsImage.getHeight());
            }

            @Override
            public void onError(Exception e) {

            }
        });
        activity.refreshTimer.start();

    }
}
