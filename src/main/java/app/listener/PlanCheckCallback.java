/*
 * Brings the current user's membership plan and broker in line with the server's plan check
 * response. A 200 response with status "0" is copied into a map and compared with the current
 * user. Any difference updates the user and saves it to the database. A downgrade also reloads
 * cached settings. After the comparison the check time is written to LastPlanCheck.
 */
package app.listener;

import app.util.AppHelpers;
import app.database.DatabaseHelper;
import app.model2.MembershipPlan;
import app.network.ApiCall;
import app.review.ui.ProfileFragment;
import app.session.SettingsManager;

import com.obvetec.activity.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanCheckCallback implements ApiCall.ResultCallback {

    public final MainActivity activity;

    public PlanCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String result) {
        if (resultCode == 200) {
            String errorMsg = AppHelpers.serviceStatus(result);
            // The map holds plan always, and broker and withoutEmail only when the response has a
            // broker.
            HashMap<String, Object> map = null;
            if (errorMsg.equals("0")) {
                map = new HashMap<>();
                try {
                    final JSONObject json = new JSONObject(result);
                    map.put("plan", json.getString("plan"));
                    if (json.has("broker")) {
                        map.put("broker", json.getString("broker"));
                        map.put("withoutEmail", json.getBoolean("withoutEmail"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The map stays null when the status is not "0". Such a response changes nothing, not
            // even LastPlanCheck.
            if (map == null) {
                return;
            }
            boolean changed = false, toFree = false;
            String brokerName = null;
            if (map.containsKey("broker")) {
                brokerName = (String) map.get("broker");
            }
            // If parsing threw before plan was stored, the map has no plan and valueOf receives
            // null, which throws NullPointerException.
            final MembershipPlan planFromServer = MembershipPlan.valueOf((String) map.get("plan"));

            if (ProfileFragment.currentUser.getLevel() != planFromServer) {
                changed = true;
                // toFree marks a downgrade: leaving VIP for any other plan, or moving from any
                // non-Free plan to Free. For example, VIP to Free is caught by the first test.
                // Free to VIP sets changed but not toFree.
                if (ProfileFragment.currentUser.getLevel() == MembershipPlan.VIP && planFromServer != MembershipPlan.VIP) {
                    toFree = true;
                } else if (ProfileFragment.currentUser.getLevel() != MembershipPlan.Free && planFromServer == MembershipPlan.Free) {
                    toFree = true;
                }
                ProfileFragment.currentUser.setLevel(planFromServer);
            }

            // Only a change in whether a broker is set counts. A different name when both sides
            // are non-null leaves the user's broker as it was. For a newly set broker, the
            // response's withoutEmail value is passed to setHasEmail.
            if ((ProfileFragment.currentUser.getBroker() != null && brokerName == null) || (ProfileFragment.currentUser.getBroker() == null && brokerName != null)) {
                changed = true;
                ProfileFragment.currentUser.setBroker(brokerName);
                if (brokerName != null) {
                    ProfileFragment.currentUser.setHasEmail((Boolean) map.get("withoutEmail"));
                }
            }

            if (toFree) {
                SettingsManager settingsManager = new SettingsManager(activity);
                settingsManager.loadCachedSettings();
            }

            if (changed) {
                DatabaseHelper.getInstance(activity)
                        .saveUser(ProfileFragment.currentUser);
            }
            // The time is stored in epoch milliseconds.
            activity.prefs.edit()
                    .putLong("LastPlanCheck", System.currentTimeMillis())
                    .apply();
        }
    }
}
