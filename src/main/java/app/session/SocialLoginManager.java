/*
 * Handles the server side of social sign-in and push-token registration. The constructor
 * initialises the Facebook and Twitter SDKs. registerSocialUser posts an OAuth code from a
 * provider dialog to the members API and, on success, copies the returned tokens, role and plan
 * into ProfileFragment.currentUser, then hands control to LoginActivity.registerPushAndLogin.
 * registerDeviceToken sends the push token to one of two endpoints, depending on whether a
 * signed-in, non-guest user exists; if no anonymous ID is stored, it defers to PushTokenManager
 * instead.
 */
package app.session;

import app.util.AppHelpers;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import app.model2.MembershipPlan;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.review.ui.ProfileFragment;

import com.obvetec.R;
import com.obvetec.activity.LoginActivity;
import com.obvetec.model.User;
import com.obvetec.services.ApplicationLoader;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SocialLoginManager {
    public interface LoginListener {
        void onLoginError(String message, String provider);
    }


    public Context context;
    /**
     * Created on the first registerSocialUser call and reused afterwards, so later calls only
     * change its message.
     */
    public ProgressDialog progressDialog;
    /**
     * When null, a successful sign-in stops after parsing and failures are not reported.
     */
    public LoginListener listener;
    public TwitterLoginButton twitterButton;

    public SocialLoginManager(Context context){
        this.context = context;
        FacebookSdk.sdkInitialize(this.context.getApplicationContext());
        //TWITTER
        TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
        Kit[] kits = {new Twitter(authConfig)};
        // one-time initialisation of the kit framework
        Fabric.with(context, kits);
    }

    public final void registerSocialUser(final String socialProvider, final String code){
        // Not cancelable, so the user cannot dismiss it while the request runs; it is closed at
        // the end of the callback whatever the response code.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(context.getString(R.string.msgCreatingUser));
        progressDialog.show();

        ApiRequest request = new ApiRequest();
        request.url = ApplicationLoader.membersApiUrl + "addUserSocial";
        request.method = "POST";
        request.params.put("clientId", "YOUR_CLIENT_ID");
        request.params.put("authCode", code);
        request.params.put("socialProvider", socialProvider);
        new ApiCall(context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int responseCode, String body) {
                if(responseCode == 200){
                    HashMap user = (HashMap) AppHelpers.parseStringMap(body);
                    // A 200 response whose map has an 'error' key falls through silently: there is
                    // no listener call and only the dialog is dismissed.
                    if(!user.containsKey("error")){
                        User appUser = new User();
                        appUser.setToken((String) user.get("access_token"));
                        appUser.setRefreshToken((String) user.get("refresh_token"));
                        appUser.setRole((String) user.get("userRole"));
                        // Enum.valueOf needs the exact constant name: an unknown plan string
                        // throws IllegalArgumentException and a missing one throws
                        // NullPointerException.
                        appUser.setLevel(MembershipPlan.valueOf((String) user.get("pforexPlan")));
                        if(listener != null) {
                            // Only LoginActivity registers social users, so the context is that
                            // activity.
                            LoginActivity activity = (LoginActivity) context;
                            activity.progressDialog.setMessage(activity.getString(R.string.msgRestoringUserData));
                            activity.progressDialog.show();
                            // Requires currentUser to be non-null already; only its token, refresh
                            // token, role and level are overwritten.
                            ProfileFragment.currentUser.setToken(appUser.getToken());
                            ProfileFragment.currentUser.setRefreshToken(appUser.getRefreshToken());
                            ProfileFragment.currentUser.setRole(appUser.getRole());
                            ProfileFragment.currentUser.setLevel(appUser.getLevel());
                            activity.registerPushAndLogin(activity.selectedProvider);
                        }
                    }
                }else{
                    // Any non-200 code reports an error with an empty message and provider, unlike
                    // the LinkedIn client, which passes both.
                    if(listener != null)
                        listener.onLoginError("", "");
                }
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }).execute();

    }

    public void registerDeviceToken(String token){
        String deviceType = "GCM";

        ApplicationLoader app = ApplicationLoader.instance;
        if (app.isRegionRestricted()) {
            deviceType = "BAIDU";
        }

        ApiRequest request = new ApiRequest();
        if(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest()){
            SharedPreferences preferences = context.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
            String anonymousId = preferences.getString("anonymousID", null);
            // With no anonymous ID yet, registration is delegated to PushTokenManager and nothing
            // is sent from here.
            if(anonymousId == null){
                PushTokenManager.getInstance(context).addAnonymousUser(token);
                return;
            }
            request.url = ApplicationLoader.membersApiUrl + "updateAnonymousUserLiveTime";
            request.method = "POST";
            request.params.put("id", anonymousId);
            // A missing stored token falls back to 'n', so the request still carries a token
            // parameter.
            String anonymousToken = preferences.getString("anonymousToken", "n");
            request.params.put("token", anonymousToken);
        } else {
            request.method = "POST";
            request.url = ApplicationLoader.membersApiUrl + "refreshDeviceToken";
            request.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
        }
        // Added on both branches: the anonymous request sends id, token, deviceToken and platform,
        // while the signed-in one sends deviceToken and platform with a bearer header.
        request.params.put("deviceToken", token);
        request.params.put("platform", deviceType);
        // With a null callback, the response is ignored whether it succeeds or fails.
        new ApiCall(this.context,request,null).execute();
    }


}
