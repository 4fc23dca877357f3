/*
 * Shows a banner ad on the tutorial screen once an ad arrives, unless the screen is already
 * destroyed. It loads the ad image without resizing. On success it records an impression, pads the
 * main frame by the banner's height and slides the banner up from below. The click handler is
 * attached after the load is queued and receives this listener.
 */
package app.listener;

import app.util.AppHelpers;
import android.view.View;

import app.session.AdModelListener;

import com.obvetec.activity.pforexTutorial;
import com.obvetec.model.Ad;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TutorialAdListener implements AdModelListener {
    public final pforexTutorial tutorial;

    public TutorialAdListener(pforexTutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onAdReceived(final Ad ad) {
        // Returning early for a destroyed screen keeps the image load and the handler off views
        // that are gone.
        if (tutorial.isDestroyed() || ad == null) return;
        tutorial.adsImage.setTag(ad);
        Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl()).into(tutorial.adsImage, new Callback() {
            @Override
            public void onSuccess() {
                AppHelpers.recordAdImpression(ad, tutorial);
                tutorial.adsImage.setY(tutorial.adsImage.getY() + tutorial.adsImage.getHeight());
                tutorial.adsLayout.setVisibility(View.VISIBLE);
                // The padding keeps the tutorial content above the banner once it is visible.
                tutorial.mainFrame.setPadding(0, 0, 0, tutorial.adsLayout.getHeight());
                tutorial.adsImage.animate().yBy(0 - tutorial.adsImage.getHeight());
            }

            @Override
            public void onError(Exception e) {
            }
        });
        tutorial.adsImage.setOnClickListener(new AdClickListener(this));
    }
}
