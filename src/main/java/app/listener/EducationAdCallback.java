package app.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.session.AdModelListener;

import app.image.s;
import app.image.w;

import com.obvetec.activity.EducationDetailActivity;
import com.obvetec.model.AdModel;
import com.obvetec.services.ApplicationLoader;

public class EducationAdCallback implements AdModelListener {

    public final EducationDetailActivity activity;

    public EducationAdCallback(EducationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdReceived(final AdModel ad) {
        // No ad means no binding, no image request and no refreshTimer start.
        if (ad == null) {
            return;
        }
        // The click handler casts this tag back to AdModel, so both must stay in step.
        activity.adsImage.setTag(ad);
        activity.adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((AdModel) v.getTag()).getUrl())));
                    c.f.a.d.e.s.e_2.d0((AdModel) v.getTag(), activity);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });
        w request = s.f().h(ApplicationLoader.adsAddress + ad.getImageUrl());
        request.d = true;
        request.e(activity.adsImage, new c.i.a.e_2() {
            @Override
            public void b() {
                c.f.a.d.e.s.e_2.e0(ad, activity);
                activity.adsImage.setY(activity.adsImage.getY() + activity.adsImage.getHeight());
                activity.adsLayout.setVisibility(View.VISIBLE);
                activity.adsImage.animate().yBy(0 - activity.adsImage.getHeight());
            }

            @Override
            public void a(Exception e) {

            }
        });
        // Runs for every non-null ad, regardless of the load result.
        activity.refreshTimer.start();

    }
}
