/*
 * Shows a banner ad on the review detail screen. The Ad is kept in the image tag for the click
 * handler, which opens its URL and then records the click. The image loads from the ads address.
 * On success an impression is recorded and the banner slides up into view, with no padding applied
 * to other content. The ad timer starts once the load is queued.
 */
package app.listener;

import app.util.AppHelpers;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.session.AdModelListener;

import com.obvetec.activity.ReviewDetailActivity;
import com.obvetec.model.Ad;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ReviewDetailAdListener implements AdModelListener {
    public final ReviewDetailActivity activity;

    public ReviewDetailAdListener(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdReceived(final Ad ad) {
        // A null ad changes nothing, and the timer is not started.
        if (ad == null) return;
        activity.adsImage.setTag(ad);
        activity.adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An exception from starting the viewer or recording the click is caught. The
                    // click is recorded only if the viewer started.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((Ad) v.getTag()).getUrl())));
                    AppHelpers.recordAdClick((Ad) v.getTag(), activity);
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
        RequestCreator request = Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl());
        request.fit();
        request.into(activity.adsImage, new Callback() {
            @Override
            public void onSuccess() {
                AppHelpers.recordAdImpression(ad, activity);
                // Moving the image down by its height and then animating it up by the same amount
                // makes it slide in from below once the layout is visible.
                activity.adsImage.setY(activity.adsImage.getY() + activity.adsImage.getHeight());
                activity.adsLayout.setVisibility(View.VISIBLE);
                activity.adsImage.animate().yBy(0 - activity.adsImage.getHeight());
            }

            @Override
            public void onError(Exception e) {

            }
        });
        activity.adTimer.start();
    }
}
