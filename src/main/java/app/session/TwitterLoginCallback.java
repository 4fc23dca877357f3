/*
 * Handles the result of a Twitter login. Failure reports an error through the owner's listener and
 * closes its progress dialog if it is showing. Success copies the session's user name, user id and
 * token onto ProfileFragment.currentUser, fills the remaining fields with fixed values and then
 * ends the Twitter session. currentUser is shared static state and must already be set when
 * success runs.
 */
package app.session;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import app.review.ui.ProfileFragment;

import com.obvetec.R;

public class TwitterLoginCallback extends Callback<TwitterSession> {
    private final SocialLoginManager owner;

    public TwitterLoginCallback(SocialLoginManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void failure(TwitterException result) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(result);
        String s = logBuilder.toString();
        if (owner.listener != null) {
            String msg = owner.context.getString(R.string.msgSocialLoginFailed);
            owner.listener.onLoginError(msg, "twitter");
        }
        if (owner.progressDialog != null && owner.progressDialog.isShowing())
            owner.progressDialog.dismiss();
    }

    @Override
    public void success(Result<TwitterSession> userResult) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("twitter response: ").append(userResult.response);
        TwitterSession usr = userResult.data;
        logBuilder.append(" id: ").append(usr.getUserId());
        logBuilder.append(" userid: ").append(usr.getUserId());
        logBuilder.append(" username: ").append(usr.getUserName());
        logBuilder.append(" token: ").append(usr.getAuthToken().token);
        logBuilder.append("secret: ").append(usr.getAuthToken().secret);
        String s = logBuilder.toString();
        ProfileFragment.currentUser.setSocialProvider("twitter");
        ProfileFragment.currentUser.setFirstName(usr.getUserName());
        ProfileFragment.currentUser.setLastName("last");
        // The username is copied from the first name set two lines above, so those lines must keep
        // this order. The last name and email are fixed values here rather than session data.
        ProfileFragment.currentUser.setUsername(ProfileFragment.currentUser.getFirstName());
        ProfileFragment.currentUser.setSocialUserId(String.valueOf(usr.getUserId()));
        ProfileFragment.currentUser.setSocialToken(usr.getAuthToken().token);
        ProfileFragment.currentUser.setEmail("nomail@twitter.com");

        // The Twitter session is not kept: it is cleared and Twitter is logged out.
        Twitter.getSessionManager().clearActiveSession();
        Twitter.logOut();
    }
}
