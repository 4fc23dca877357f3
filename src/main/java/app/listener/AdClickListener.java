package app.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvetec.model.AdModel;

public final class AdClickListener implements View.OnClickListener {
    public final TutorialAdListener host;

    public AdClickListener(TutorialAdListener host) {
        this.host = host;
    }

    /**
     * The clicked view's tag must hold an AdModel. d0 runs only after startActivity succeeds, and
     * any exception drops the click silently.
     */
    public final void onClick(View v) {
        TutorialAdListener host = this.host;
        try {

            host.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((((AdModel) v.getTag())).getUrl())));
            c.f.a.d.e.s.e_2.d0((AdModel) v.getTag(), host.activity);
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
