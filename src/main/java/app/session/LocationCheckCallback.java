package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.network.ApiCall;

import com.obvetec.services.ApplicationLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the location check: {"location":"uk"}, optionally with server addresses under the
 * PFPref keys ApplicationLoader reads (altDomain, addrAds, addrAggreement, addrOauth, addrEC,
 * addrCC, membersApi, signalApi). The location applies at once, the addresses from the next
 * start. The caller's callback runs after every reply, answered or not.
 */
public class LocationCheckCallback implements ApiCall.ResultCallback {
    public static final String[] ADDRESS_KEYS = {"altDomain", "addrAds", "addrAggreement", "addrOauth", "addrEC",
            "addrCC", "membersApi", "signalApi"};

    public final LocationChecker checker;
    public final LocationChecker.LocationCallback callback;

    public LocationCheckCallback(LocationChecker checker, LocationChecker.LocationCallback callback) {
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    public void onResult(int result, String body) {
        if (result == 200) {
            try {
                JSONObject json = new JSONObject(body);
                SharedPreferences.Editor editor = checker.context.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit();
                if (json.has("location")) {
                    ApplicationLoader.location = json.getString("location");
                    editor.putString("location", ApplicationLoader.location);
                }
                for (String key : ADDRESS_KEYS) {
                    if (json.has(key))
                        editor.putString(key, json.getString(key));
                }
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (callback != null)
            callback.onLocationChecked();
    }
}
