/*
 * Presents an update prompt whose buttons act on the activity of an UpdateDialogHandler set as
 * listener, storing the user's choice in that activity's prefs. With the "isCritical" argument the
 * prompt cannot be cancelled and offers only update or exit. Otherwise it offers update, later or
 * never. A single click listener serves every button: it dismisses the dialog first, then acts on
 * the clicked view's id.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.listener.UpdateDialogHandler;
import common.text.StringUtils;

import com.obvetec.R;

public class UpdateDialogFragment extends DialogFragment {

    public UpdateListener listener;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_update_app, null);
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View view) {
                UpdateDialogFragment.this.dismiss();
                // With no listener a click only dismisses the dialog; a listener of any other type
                // fails on the cast.
                if (listener != null)
                    switch (view.getId()) {
                        case R.id.txtUpdate: {
                            UpdateDialogHandler handler = (UpdateDialogHandler) listener;
                            try {
                                // Clears shouldUpdate, then opens the app's store listing through
                                // a market URI.
                                handler.activity.prefs.edit().putBoolean("shouldUpdate", false).apply();
                                handler.activity.startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse("market://details?id=" + handler.activity.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                // Play Store app missing, open the store page in a browser
                                handler.activity.startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse(StringUtils.newStringBuilder("https://play.google.com/store/apps/details?id=")
                                                .append(handler.activity.getPackageName()).toString())));
                            }
                            break;
                        }
                        case R.id.txtLater:
                            ((UpdateDialogHandler)listener).activity.prefs.edit()
                                    .putLong("nextTimeUpdate", System.currentTimeMillis() + 360000000L).apply();
                            break;
                        case R.id.txtNever: {
                            UpdateDialogHandler handler = (UpdateDialogHandler) listener;
                            // Records the offered version (lastVersion) under lastNever.
                            handler.activity.prefs.edit().putInt("lastNever", handler.lastVersion).apply();
                            break;
                        }
                        case R.id.txtExit:
                            ((UpdateDialogHandler)listener).activity.finish();
                            break;
                        default:
                            break;
                    }
            }
        };
        view.findViewById(R.id.txtUpdate).setOnClickListener(click);
        // Critical mode swaps in the msgUpdateApp message and replaces Later and Never with a
        // wired Exit button. It also disables back and outside dismissal.
        if (getArguments().getBoolean("isCritical", false)) {
            ((TextView)view.findViewById(R.id.txtMessage)).setText(getString(R.string.msgUpdateApp));
            view.findViewById(R.id.txtExit).setOnClickListener(click);
            view.findViewById(R.id.txtLater).setVisibility(View.GONE);
            view.findViewById(R.id.txtNever).setVisibility(View.GONE);
            view.findViewById(R.id.txtExit).setVisibility(View.VISIBLE);
            setCancelable(false);
        } else {
            // In normal mode Exit gets no listener, and its visibility stays as the layout defines
            // it.
            view.findViewById(R.id.txtLater).setOnClickListener(click);
            view.findViewById(R.id.txtNever).setOnClickListener(click);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return (Dialog)builder.create();
    }

    /**
     * Empty marker type; the click handler only uses it after casting to UpdateDialogHandler.
     */
    public interface UpdateListener {}
}
