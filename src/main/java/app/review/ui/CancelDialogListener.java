/*
 * Dialog click handler that cancels its dialog on any button, ignoring which one fired.
 */
package app.review.ui;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(SignalListFragment signalListFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
