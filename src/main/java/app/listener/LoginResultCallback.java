/*
 * Applies a login result to the login screen. On success the four strings become the current
 * user's token, refresh token, role and membership level, and login continues through push
 * registration with the dialog still showing. On failure an error message is chosen, shown, and
 * the dialog is dismissed.
 */
package app.listener;

import android.view.View;

import app.model2.MembershipPlan;
import app.review.ui.ProfileFragment;
import app.session.AuthManager;

import com.obvetec.R;
import com.obvetec.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultCallback implements AuthManager.LoginCallback {
    public final LoginActivity activity;

    public LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String arg1, String arg2, String arg3, String arg4) {
        if (success) {
            activity.progressDialog.setMessage(activity.getString(R.string.msgRestoringUserData));
            activity.progressDialog.show();
            ProfileFragment.currentUser.setToken(arg1);
            ProfileFragment.currentUser.setRefreshToken(arg2);
            ProfileFragment.currentUser.setRole(arg3);
            // valueOf accepts only an exact MembershipPlan constant name. Any other arg4 throws
            // IllegalArgumentException before registerPushAndLogin runs.
            ProfileFragment.currentUser.setLevel(MembershipPlan.valueOf(arg4));
            activity.registerPushAndLogin("none");
        } else {
            // On failure arg1 holds the status code and arg3 the error body. Only 400 and 401
            // bodies are parsed, and only the "User is disabled" description leads to the email
            // confirmation message. An unparseable body falls back to the generic message.
            if (arg1.equals("400") || arg1.equals("401")) {
                try {
                    JSONObject errorResponse = new JSONObject(arg3);
                    if (errorResponse.has("error_description") &&
                            errorResponse.get("error_description") .equals("User is disabled")) {
                        activity.messageView.setText("Please confirm your email via verification link sent to your email");
                    } else {
                        activity.messageView.setText("Username or password is wrong.");
                    }
                } catch (JSONException ex) {
                    activity.messageView.setText("Login failed. Please try again later.");
                }
            } else {
                activity.messageView.setText("Login failed. Please try again later.");
            }
            activity.messageView.setVisibility(View.VISIBLE);

            // The dialog is dismissed only on failure. On success it stays open through
            // registerPushAndLogin.
            activity.progressDialog.dismiss();
        }
    }
}
