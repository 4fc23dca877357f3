/*
 * Binds an ad delivered through AdModelListener to the holder fragment's ad image. It stores the
 * ad as the image's tag and wires a click that opens the ad's URL and records the click. It then
 * loads the image with Picasso, and once the image arrives it records an impression and slides the
 * ad into view. The holder's adImage, adLayout, contentLayout and adTimer are shared state, so
 * onAdReceived must run after the holder's views exist.
 */
package app.review.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.session.AdModelListener;

import com.obvetec.model.Ad;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.AppHelpers;

public class AdBinder implements AdModelListener {
    public final MainFragment holder;

    public AdBinder(MainFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onAdReceived(final Ad ad) {
        // A null ad leaves the current ad, its click handler and the timer untouched.
        if (ad == null) return;
        holder.adImage.setTag(ad);
        holder.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The ad is read back from the view tag at click time, so after a later
                    // onAdReceived replaces the tag, a click opens the newest ad.
                    holder.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((Ad) view.getTag()).getUrl())));
                    AppHelpers.recordAdClick((Ad) view.getTag(), holder.getActivity());
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
        // The ad's image path is appended to the shared image base URL, and fit() sizes the
        // download to the ImageView's bounds.
        RequestCreator request = Picasso.get().load(ApplicationLoader.imageBaseUrl + ad.getImageUrl());
        request.fit();
        request.into(holder.adImage, new Callback() {
            @Override
            public void onSuccess() {
                AppHelpers.recordAdImpression(ad, holder.getActivity());
                // move the ad below its slot, show the layout, then slide it up into view
                holder.adImage.setY(holder.adImage.getY() + holder.adImage.getHeight());
                holder.adLayout.setVisibility(View.VISIBLE);
                // Bottom padding equal to the ad layout's height keeps the content from sitting
                // under the ad.
                holder.contentLayout.setPadding(0, 0, 0, holder.adLayout.getHeight());
                holder.adImage.animate().yBy(0 - holder.adImage.getHeight());
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // The timer starts as soon as the load is queued, not when the image arrives or fails.
        holder.adTimer.start();
    }
}
