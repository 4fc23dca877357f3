package app.session;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.database.DatabaseHelper;
import app.model2.MembershipPlan;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.review.ui.ProfileFragment;

import com.obvetec.model.User;
import com.obvetec.service.NotificationService;
import com.obvetec.services.ApplicationLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's OAuth session against ApplicationLoader.oauthAddress: password login, refresh-token
 * renewal and sign-out.
 */
public class AuthManager {
    public static AuthManager instance = new AuthManager();

    /**
     * Password grant for the username set on ProfileFragment.currentUser. Runs in the background
     * and calls back on the UI thread: on success with the access token, refresh token, role and
     * plan; on failure with the HTTP code as text and the reply body in the fourth argument.
     */
    public void login(Context context, String password, final LoginCallback callback) {
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = ApplicationLoader.oauthAddress;
        request.params.put("grant_type", "password");
        request.params.put("username", ProfileFragment.currentUser.getUsername());
        request.params.put("password", password);
        final ApiCall call = new ApiCall(context, request, null);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return call.performRequest();
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == 200) {
                    try {
                        JSONObject json = new JSONObject(call.responseBody);
                        callback.onResult(true, json.getString("access_token"), json.getString("refresh_token"),
                                json.getString("userRole"), json.getString("pforexPlan"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onResult(false, String.valueOf(code), null, call.responseBody, null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refresh-token grant for ProfileFragment.currentUser. Runs on the calling thread (never the
     * UI thread) and calls back before it returns. On success the new tokens are set on the user
     * and stored.
     */
    public void refreshToken(Context context, TokenCallback callback) {
        User user = ProfileFragment.currentUser;
        if (user == null) {
            callback.onFailure();
            return;
        }
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = ApplicationLoader.oauthAddress;
        request.params.put("grant_type", "refresh_token");
        request.params.put("refresh_token", user.getRefreshToken());
        ApiCall call = new ApiCall(context, request, null);
        if (call.performRequest() == 200) {
            try {
                JSONObject json = new JSONObject(call.responseBody);
                user.setToken(json.getString("access_token"));
                if (json.has("refresh_token"))
                    user.setRefreshToken(json.getString("refresh_token"));
                DatabaseHelper.getInstance(context).saveUser(user);
                callback.onSuccess();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onFailure();
    }

    /**
     * Signs out on this device: the stored user is deleted, a Free guest takes its place, the
     * live socket reconnects as a guest, and with notify the "com.pforex.userSignedOut" broadcast
     * is sent.
     */
    public void clearSession(Context context, boolean notify) {
        DatabaseHelper.getInstance(context).database.delete("USER", null, null);
        User guest = new User();
        guest.setGuest(true);
        guest.setLevel(MembershipPlan.Free);
        ProfileFragment.currentUser = guest;
        context.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit().remove("LogOutPending").apply();
        if (NotificationService.instance != null)
            NotificationService.instance.connect(true);
        if (notify)
            context.sendBroadcast(new Intent("com.pforex.userSignedOut"));
    }

    /**
     * The sign-out left pending in PFPref "LogOutPending".
     */
    public void logout(Context context) {
        clearSession(context, true);
    }

    public interface TokenCallback {
        void onSuccess();

        void onFailure();
    }

    public interface LoginCallback {
        void onResult(boolean success, String accessToken, String refreshToken, String role, String plan);
    }
}
