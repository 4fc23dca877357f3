/*
 * Opens the agreement address held by ApplicationLoader with a view intent, so the system chooses
 * an app to show it.
 */
package app.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvetec.activity.PForexAgreement;
import com.obvetec.services.ApplicationLoader;

public final class OpenLinkListener implements View.OnClickListener {
    public final PForexAgreement activity;

    public OpenLinkListener(PForexAgreement activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        PForexAgreement activity = this.activity;
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(ApplicationLoader.agreementAddress)));
    }
}
