/*
 * Records acceptance of the agreement in the shared preferences under agreement, opens the
 * language selection screen, and then closes the agreement screen.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import com.obvetec.activity.PForexAgreement;
import com.obvetec.activity.SelectLanguageActivity;

public final class AgreeClickListener implements View.OnClickListener {
    public final PForexAgreement activity;

    public AgreeClickListener(PForexAgreement activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        PForexAgreement activity = this.activity;
        PForexAgreement.pref.edit().putBoolean("agreement", true).apply();
        activity.startActivity(new Intent(activity.getApplicationContext(), SelectLanguageActivity.class));
        // Finishing removes the agreement screen from the back stack, so Back does not return to
        // it.
        activity.finish();
    }
}
