/*
 * Handles the server's version check response. It reads five version values and refreshes cached
 * settings, education data and broker lists whose server markers changed. It then either offers an
 * app update or, when none is due, may ask the user to rate the app. Markers are stored in the
 * activity's preferences, so each response is compared with the last one applied. A bad status or
 * bad JSON stops everything. A date that fails to parse skips only the remaining cache steps.
 */
package app.listener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.database.DatabaseHelper;
import app.ui.dialogs.UpdateDialogFragment;
import app.network.ApiCall;
import app.session.SettingsManager;
import app.review.ui.MainFragment;
import app.util.CacheStore;

import com.obvetec.R;
import com.obvetec.activity.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckHandler implements ApiCall.ResultCallback {
    public final MainActivity activity;

    public UpdateCheckHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, String response) {
        // Only status 200 is processed; other responses are logged and ignored.
        if (statusCode != 200) {
            Log.e("mhm", "update check error: " + statusCode + ": " + response);
            return;
        }
        Map<String, String> versions = new HashMap<>();
        // Every key is required. If any is missing, the JSON read fails, versions becomes null and
        // the whole response is dropped.
        try {
            final JSONObject obj = new JSONObject(response);
            versions.put("critical", obj.getJSONObject("android").getJSONObject("version").getString("critical"));
            versions.put("last", obj.getJSONObject("android").getJSONObject("version").getString("last"));
            versions.put("educationLast", obj.getJSONObject("common").getString("education-last-version"));
            versions.put("settingLast", obj.getJSONObject("common").getString("setting-last-version"));
            versions.put("brokersFaLast", obj.getJSONObject("common").getString("farsi-brokers-last-version"));
        } catch (JSONException e) {
            e.printStackTrace();
            versions = null;
        }
        if (versions == null) return;
        CacheStore cs = new CacheStore(activity);
        // Server dates use this fixed pattern in the US locale, so parsing does not depend on the
        // device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            // "n" marks the first check, which loads the settings as a later server date does.
            String curLastSetting = activity.prefs.getString("curLastSetting", "n");
            Date lastSettingChangeDate = sdf.parse(versions.get("settingLast"));
            // Only the first check or a strictly later server date counts. The new date is saved
            // before the cache is removed and settings are reloaded.
            if (curLastSetting.equals("n") || lastSettingChangeDate.after(sdf.parse(curLastSetting))) {
                activity.prefs.edit().putString("curLastSetting", versions.get("settingLast")).apply();
                cs.remove("setting", "1");
                SettingsManager settingsManager = new SettingsManager(activity);
                settingsManager.loadCachedSettings();
            }

            // On the first run the server's education date is only stored and nothing is deleted.
            // Later, a strictly later server date empties the educations table before the new date
            // is stored.
            String curLastEducationStr = activity.prefs.getString("curLastEducation", null);
            if (curLastEducationStr == null) {
                curLastEducationStr = versions.get("educationLast");
                activity.prefs.edit().putString("curLastEducation", curLastEducationStr).apply();
            } else {
                Date lastEducationChangeDate = sdf.parse(versions.get("educationLast"));
                Date curLastEducationDate = sdf.parse(curLastEducationStr);
                if (lastEducationChangeDate.after(curLastEducationDate)) {
                    DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
                    db.database.delete("educations", null, null);
                    activity.prefs.edit().putString("curLastEducation", versions.get("educationLast")).apply();
                }
            }
            // The broker marker is compared as a plain string, so any change, not only a later
            // one, stores it and clears the cached broker list. The default "0" triggers this on
            // the first run unless the server sends "0".
            String brokersFaLast = versions.get("brokersFaLast");
            if (!brokersFaLast.equals(activity.prefs.getString("brokersFaLast", "0"))) {
                activity.prefs.edit().putString("brokersFaLast", brokersFaLast).apply();
                cs.remove("brokerFa", "1");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Dialogs need a live activity, so nothing below runs once it is finishing or destroyed.
        // The cache steps above have already run.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        MainActivity mainActivity = activity;
        // Both values must be integer strings for Integer.parseInt.
        int last = Integer.parseInt(versions.get("last"));
        int critical = Integer.parseInt(versions.get("critical"));
        boolean needsReset = MainActivity.needsReset;

        int currentVersion;
        try {
            // If the package lookup fails, currentVersion becomes 10000, so an update is offered
            // only when critical or last is above that.
            currentVersion = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.toString();
            currentVersion = 10000;
        }
        // A version below critical meets this condition on its own. A version only below last also
        // needs the user not to have declined that exact version (lastNever), and the
        // nextTimeUpdate time must have passed. For example, with current 40, critical 35 and last
        // 42, the optional update is offered unless lastNever is 42.
        if (currentVersion < critical || (currentVersion < last && mainActivity.prefs.getInt("lastNever", -1) != last && mainActivity.prefs.getLong("nextTimeUpdate", 0) < System.currentTimeMillis())) {
            // last version have to be downloaded
            UpdateDialogFragment newFragment = new UpdateDialogFragment();
            // A critical gap is also saved as shouldUpdate and passed to the dialog as isCritical.
            if (currentVersion < critical)
                mainActivity.prefs.edit().putBoolean("shouldUpdate", true).apply();
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("isCritical", currentVersion < critical);
            newFragment.setArguments(bundle);
            newFragment.listener = new UpdateDialogHandler(mainActivity, last);
            // Even when an update is due, the dialog shows only while the main fragment is active.
            if (!mainActivity.isFinishing() && !mainActivity.isDestroyed() && MainFragment.isActive) {
                newFragment.show(mainActivity.getFragmentManager(), "abc");
            }
        } else {
            // The rating prompt needs rateApp still true and a nextTimeRate already in the past.
            // Its default of Long.MAX_VALUE means no prompt until a time is stored.
            if (mainActivity.prefs.getBoolean("rateApp", true)) {
                if (mainActivity.prefs.getLong("nextTimeRate", Long.MAX_VALUE) < System.currentTimeMillis()) {
                    if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                        AlertDialog dialog = new AlertDialog.Builder(mainActivity).create();
                        // Each of the three buttons gets its own listener bound to the main
                        // activity.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mainActivity.getString(R.string.rate), new RateClickListener(mainActivity));
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mainActivity.getString(R.string.dontShow), new RateAppClickListener(mainActivity));
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mainActivity.getString(R.string.remindLater), new RateLaterClickListener(mainActivity));
                        dialog.setTitle(mainActivity.getString(R.string.rateApp));
                        dialog.setMessage(mainActivity.getString(R.string.rateUs));
                        dialog.setIcon(R.drawable.ic_launcher);
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
            }
        }
    }
}
