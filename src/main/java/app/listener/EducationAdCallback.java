/*
 * Puts a received ad into the education detail screen's ad image. A click opens the ad's URL and
 * then records the click. Picasso loads the image from the ads address plus the ad's image path.
 * An impression is recorded only when that load succeeds, after which the ad slides in. A null ad
 * skips everything, including the refresh timer.
 */
package app.listener;

import app.util.AppHelpers;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.session.AdModelListener;


import com.obvetec.activity.EducationDetailActivity;
import com.obvetec.model.Ad;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class EducationAdCallback implements AdModelListener {

    public final EducationDetailActivity activity;

    public EducationAdCallback(EducationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdReceived(final Ad ad) {
        if (ad == null) {
            return;
        }
        // The click handler casts this tag back to Ad, so both must stay in step.
        activity.adsImage.setTag(ad);
        activity.adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // If the URL is null or no app handles the view intent, the exception is
                    // swallowed and recordAdClick never runs.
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
                // The image is offset down by its height and animated up by the same amount, so it
                // rises from below. For example, y 200 with height 50 goes to 250 and returns to
                // 200.
                activity.adsImage.setY(activity.adsImage.getY() + activity.adsImage.getHeight());
                activity.adsLayout.setVisibility(View.VISIBLE);
                activity.adsImage.animate().yBy(0 - activity.adsImage.getHeight());
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // The timer is started without waiting for the image load to finish or fail.
        activity.refreshTimer.start();

    }
}
