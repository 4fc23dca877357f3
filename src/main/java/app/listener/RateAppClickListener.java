/*
 * Handles a dialog button by storing false under rateApp in the main activity's preferences,
 * written through a shared helper.
 */
package app.listener;

import android.content.DialogInterface;

import com.obvetec.activity.MainActivity;

public class RateAppClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        common.text.StringUtils.putPreference(activity.prefs, "rateApp", false);
    }
}
