/*
 * Dialog button handler that cancels the dialog it was clicked in, whatever button was pressed.
 */
package app.review.ui;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(SignalListFragment signalListFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
