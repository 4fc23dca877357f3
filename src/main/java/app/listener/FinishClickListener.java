/*
 * Closes the agreement screen when the bound view is clicked, and does nothing else.
 */
package app.listener;

import android.view.View;

import com.obvetec.activity.PForexAgreement;

public final class FinishClickListener implements View.OnClickListener {
    public final PForexAgreement activity;

    public FinishClickListener(PForexAgreement activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
