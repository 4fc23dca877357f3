/*
 * Holds the main activity and the server's latest version number for the update dialog, which the
 * update check sets as its listener.
 */
package app.listener;

import app.ui.dialogs.UpdateDialogFragment;

import com.obvetec.activity.MainActivity;

public class UpdateDialogHandler implements UpdateDialogFragment.UpdateListener {
    public final MainActivity activity;
    public final int lastVersion;

    public UpdateDialogHandler(MainActivity activity, int last) {
        this.activity = activity;
        this.lastVersion = last;
    }
}
