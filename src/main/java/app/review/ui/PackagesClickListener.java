package app.review.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.obvetec.activity.PForexPackages;

/**
 * Opens PForexPackages through the owning fragment's activity; this handler does not cancel the dialog.
 */
public class PackagesClickListener implements DialogInterface.OnClickListener {
    public final SignalListFragment fragment;

    public PackagesClickListener(SignalListFragment signalListFragment) {
        this.fragment = signalListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(), PForexPackages.class));
    }
}
