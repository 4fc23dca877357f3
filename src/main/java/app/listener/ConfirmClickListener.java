/*
 * Handles the confirm click on the agreement screen, and acts only when the network checker
 * reports a connection. It starts the location check with the stored callback, shows the
 * confirmation text and both text views, hides the hint view and shows the content view. With no
 * connection the click does nothing.
 */
package app.listener;

import android.view.View;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.activity.PForexAgreement;

import app.network.NetworkChecker;
import app.session.LocationChecker;

public final class ConfirmClickListener implements View.OnClickListener {
    public final TextView firstText;
    public final TextView secondText;
    public final View contentView;
    public final PForexAgreement activity;
    public final NetworkChecker checker;
    public final LocationChecker.LocationCallback payload;
    public final View hintView;

    /**
     * The sixth argument becomes hintView, which the click hides, and the seventh becomes
     * contentView, which it shows.
     */
    public ConfirmClickListener(PForexAgreement activity, NetworkChecker netCheck, LocationChecker.LocationCallback callback, TextView textView,
                                TextView textView2, View view, View view2) {
        this.activity = activity;
        this.checker = netCheck;
        this.payload = callback;
        this.firstText = textView;
        this.secondText = textView2;
        this.hintView = view;
        this.contentView = view2;
    }

    public final void onClick(View view) {
        PForexAgreement activity = this.activity;
        NetworkChecker netCheck = this.checker;
        LocationChecker.LocationCallback callback = this.payload;
        TextView textView = this.firstText;
        TextView textView2 = this.secondText;
        View view2 = this.hintView;
        View view3 = this.contentView;
        if (netCheck.isConnected()) {
            activity.agreementHelper.checkLocation(callback);
            // The values 0 and 8 are View.VISIBLE and View.GONE.
            activity.findViewById(R.id.txtConf).setVisibility(0);
            textView.setVisibility(0);
            textView2.setVisibility(0);
            view2.setVisibility(8);
            view3.setVisibility(0);
        }
    }
}
