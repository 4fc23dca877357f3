package app.listener;

import app.util.AppHelpers;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvetec.model.Ad;

public final class AdClickListener implements View.OnClickListener {
    public final TutorialAdListener host;

    public AdClickListener(TutorialAdListener host) {
        this.host = host;
    }

    /**
     * The clicked view's tag must hold an Ad. d0 runs only after startActivity succeeds, and
     * any exception drops the click silently.
     */
    public final void onClick(View v) {
        TutorialAdListener host = this.host;
        try {

            host.tutorial.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((((Ad) v.getTag())).getUrl())));
            AppHelpers.recordAdClick((Ad) v.getTag(), host.tutorial);
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
