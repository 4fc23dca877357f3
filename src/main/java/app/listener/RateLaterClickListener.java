/*
 * Handles a dialog button by postponing the rating prompt.
 */
package app.listener;

import android.content.DialogInterface;

import com.obvetec.activity.MainActivity;

public class RateLaterClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateLaterClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 100 * 60 * 60 * 1000 is 360,000,000 ms, which is 100 hours and still fits in an int. The
        // prompt is due about four days and four hours from now.
        long nextTime = System.currentTimeMillis() + 100 * 60 * 60 * 1000;
        activity.prefs.edit().putLong("nextTimeRate", nextTime).apply();
    }
}
