package app.session;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import c.k.e.a.b.t;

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

    }


    public Context context;
    public ProgressDialog progressDialog;
    public LoginListener listener;
    public TwitterLoginButton twitterButton;

    public SocialLoginManager(Context context){
        this.context = context;
        c.e.n_2.g(this.context.getApplicationContext());
        //TWITTER
        t authConfig = new t("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
        e.a.a.a.l_2[] kits = {new c.k.e.a.a_2(authConfig)};
        // one-time initialisation of the kit framework
        if (e.a.a.a.f_2.a == null) {
            synchronized (e.a.a.a.f_2.class) {
                if (e.a.a.a.f_2.a == null) {
                    int corePoolSize = e.a.a.a.p.c.i_2.b;
                    int maxPoolSize = e.a.a.a.p.c.i_2.c;
                    // Threads above the core size are kept idle for 1 second before they end.
                    e.a.a.a.p.c.i_2 executor = new e.a.a.a.p.c.i_2(corePoolSize, maxPoolSize, 1L, TimeUnit.SECONDS,
                            new e.a.a.a.p.c.c_2<>(), new e.a.a.a.p.c.i_2.a_2(10));
                    Handler handler = new Handler(Looper.getMainLooper());
                    e.a.a.a.c_2 logger = new e.a.a.a.c_2();
                    String packageName = context.getPackageName();
                    e.a.a.a.i_2 initCallback = e.a.a.a.i_2.a;
                    Collection kitList = Arrays.asList(kits);
                    HashMap kitMap = new HashMap<>(kitList.size());
                    e.a.a.a.f_2.a(kitMap, kitList);
                    e.a.a.a.p.b.l_2 idManager = new e.a.a.a.p.b.l_2(context, packageName, null, kitMap.values());
                    e.a.a.a.f_2.e(new e.a.a.a.f_2(context, kitMap, executor, handler, logger, false, initCallback, idManager));
                }
            }
        }
    }

    public final void registerSocialUser(final String socialProvider, final String code){
        // One dialog is created and reused across calls. It is not cancellable, so it stays up
        // until the response arrives.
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
                // A non-200 response reports an error with empty message and provider. A 200 body
                // containing "error" reports nothing, and only the dialog is dismissed.
                if(responseCode == 200){
                    HashMap user = (HashMap) c.f.a.d.e.s.e_2.k0(body);
                    if(!user.containsKey("error")){
                        User appUser = new User();
                        appUser.setToken((String) user.get("access_token"));
                        appUser.setRefreshToken((String) user.get("refresh_token"));
                        appUser.setRole((String) user.get("userRole"));
                        // Enum valueOf throws if "pforexPlan" is missing or is not a plan name.
                        appUser.setLevel(MembershipPlan.valueOf((String) user.get("pforexPlan")));
                        if(listener != null) {
                            // The listener must be a LoginActivity.SocialLoginCallback or this
                            // cast throws.
                            LoginActivity activity = ((LoginActivity.SocialLoginCallback) listener).activity;
                            activity.progressDialog.setMessage(activity.getString(R.string.msgRestoringUserData));
                            activity.progressDialog.show();
                            // ProfileFragment.currentUser must already exist here. Only the token,
                            // refresh token, role and level are copied onto it before the user
                            // data is restored.
                            ProfileFragment.currentUser.setToken(appUser.getToken());
                            ProfileFragment.currentUser.setRefreshToken(appUser.getRefreshToken());
                            ProfileFragment.currentUser.setRole(appUser.getRole());
                            ProfileFragment.currentUser.setLevel(appUser.getLevel());
                            activity.restoreUserData(activity.restoreTarget);
                        }
                    }
                }else{
                    if(listener != null)
                        ((LoginActivity.SocialLoginCallback)listener).onLoginError("", "");
                }
                // Runs in every outcome, so the creating-user dialog never outlives the request.
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }).execute();

    }

    /**
     * Registers the push token with the members API, reporting platform "GCM", or "BAIDU" when the
     * region is restricted. A guest with no stored anonymous ID is handed to PushTokenManager and
     * no request is sent here.
     */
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
            if(anonymousId == null){
                PushTokenManager.getInstance(context).addAnonymousUser(token);
                return;
            }
            request.url = ApplicationLoader.membersApiUrl + "updateAnonymousUserLiveTime";
            request.method = "POST";
            request.params.put("id", anonymousId);
            // If no anonymous token is stored, "n" is sent.
            String anonymousToken = preferences.getString("anonymousToken", "n");
            request.params.put("token", anonymousToken);
        } else {
            request.method = "POST";
            request.url = ApplicationLoader.membersApiUrl + "refreshDeviceToken";
            // Signed-in users are identified by their bearer token rather than an anonymous ID.
            request.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
        }
        request.params.put("deviceToken", token);
        request.params.put("platform", deviceType);
        // A null callback means the response is not examined.
        new ApiCall(this.context,request,null).execute();
    }


}
