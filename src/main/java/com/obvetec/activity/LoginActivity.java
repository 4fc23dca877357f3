/*
 * Runs the login screen, which signs users in with an email and password or through Google,
 * Twitter, Facebook or LinkedIn. One click listener records the chosen provider and starts that
 * provider's flow: a Google sign-in intent, a hidden Twitter button, or an OAuth page in a WebView
 * dialog. Google and Twitter results come back through onActivityResult, which hands them to the
 * shared SocialLoginManager. requestUser sends a push token for the device to the members API and
 * copies the returned profile into the static ProfileFragment.currentUser, which must already hold
 * a bearer token. On success it saves that user, sets reload flags on other screens and finishes
 * the activity.
 */
package com.obvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import app.database.DatabaseHelper;
import app.listener.LoginResultCallback;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.network.NetworkChecker;
import app.review.ui.ProfileFragment;
import app.session.AnonymousIdClearCallback;
import app.session.AuthManager;
import app.session.LinkedInWebClient;
import app.session.PushTokenManager;
import app.session.SettingsManager;
import app.session.SocialLoginManager;
import app.session.SocialWebClient;
import app.session.TwitterLoginCallback;
import com.yariksoffice.lingver.Lingver;

import app.util.AppHelpers;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvetec.R;
import com.obvetec.model.User;
import com.obvetec.service.BaiduPushReceiver;
import com.obvetec.service.NotificationService;
import com.obvetec.services.ApplicationLoader;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.AuthHandler;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class LoginActivity extends AppCompatActivity {
    /**
     * Carries the state shared with the sign-in callbacks: context, listener, twitterButton and
     * its own progressDialog, all of which onActivityResult reads back.
     */
    public SocialLoginManager socialLoginManager;
    /**
     * Last provider chosen from the social buttons; it stays as it was when the click comes from
     * an unmapped view.
     */
    public String selectedProvider;
    public NetworkChecker networkChecker;
    public TextView messageView;
    public EditText emailField, passwordField;
    public View pforexLoginButton;
    /**
     * Dialog owned by this activity, not the one on socialLoginManager; the password, push and
     * user-lookup paths show or dismiss this one.
     */
    public ProgressDialog progressDialog;
    public View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and before the layout is inflated, so
        // strings and resources resolve in the app's chosen language.
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        this.socialLoginManager = new SocialLoginManager(this);
        setContentView(R.layout.activity_login);

        progressBar = findViewById(R.id.progressBar);
        // Not cancelable, so the user cannot dismiss it while a login request is in flight; every
        // result path below dismisses it itself.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.title_activity_login));

        this.networkChecker = new NetworkChecker(this);
        messageView = (TextView) findViewById(R.id.txtMessage);
        emailField = (EditText) findViewById(R.id.etxtEmail);
        passwordField = (EditText) findViewById(R.id.etxtPassword);

        View googleLoginButton = findViewById(R.id.btnGoogle);
        View facebookLoginButton = findViewById(R.id.btnFacebook);
        View twitterLoginButton = findViewById(R.id.btnTwitter);
        View linkedinLoginButton = findViewById(R.id.btnLinkedin);

        // One listener serves all four social buttons, telling them apart by view id, so adding a
        // provider means a new case here and a new case in startSocialLogin.
        View.OnClickListener networkLoginClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears any earlier error before a new attempt, so stale text from a
                        // failed provider does not linger.
                        messageView.setVisibility(View.GONE);
                        // Without a connection no provider flow is started; the user only sees a
                        // short toast.
                        if (networkChecker.isConnected()) {
                            switch (view.getId()) {
                                case R.id.btnGoogle:
                                    selectedProvider = "google";
                                    break;
                                case R.id.btnFacebook:
                                    selectedProvider = "facebook";
                                    break;
                                case R.id.btnTwitter:
                                    selectedProvider = "twitter";
                                    break;
                                case R.id.btnLinkedin:
                                    selectedProvider = "linkedin";
                                    break;
                                // Only the four buttons below get this listener, so none of them
                                // reaches this branch.
                                default:
                                    break;
                            }
                            startSocialLogin(socialLoginManager, selectedProvider);
                        } else {
                            Toast.makeText(
                                    LoginActivity.this,
                                    LoginActivity.this.getString(R.string.msgNoInternet),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    // Starts the flow for one provider name; only "google", "twitter", "facebook"
                    // and "linkedin" do anything, and any other name falls through silently.
                    private void startSocialLogin(SocialLoginManager manager, String provider) {
                        switch (provider) {
                            case "google": {
                                GoogleSignInOptions.Builder optionsBuilder =
                                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                                optionsBuilder.requestEmail();
                                Scope profileScope = new Scope("profile");
                                // An empty varargs array, so "profile" is the only extra scope
                                // requested.
                                Scope[] extraScopes = new Scope[0];
                                optionsBuilder.requestScopes(profileScope, extraScopes);
                                // A server auth code is asked for so that onActivityResult can
                                // pass it to registerSocialUser instead of a raw ID token.
                                optionsBuilder.requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com");
                                optionsBuilder.requestId();
                                optionsBuilder.requestProfile();
                                GoogleSignInOptions options = optionsBuilder.build();

                                // Builds the Google API client used for the sign-in intent
                                Context context = manager.context;
                                GoogleApiClient apiClient =
                                        new GoogleApiClient.Builder(context)
                                                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                                                .build();
                                Intent signInIntent =
                                        Auth.GoogleSignInApi.getSignInIntent(apiClient);
                                ((Activity) manager.context).startActivityForResult(signInIntent, 1001);
                                break;
                            }
                            case "twitter": {
                                Context context = manager.context;
                                // The Twitter button is created in code and never added to the
                                // layout; it is kept on the manager so onActivityResult can reach
                                // its auth client later.
                                manager.twitterButton = new TwitterLoginButton(context, null);
                                manager.twitterButton.setCallback(new TwitterLoginCallback(manager));
                                // Clicking the hidden button starts Twitter authorization; the
                                // result arrives in onActivityResult and goes to the
                                // TwitterLoginCallback set above.
                                manager.twitterButton.callOnClick();
                                break;
                            }
                            case "facebook": {
                                Context context = manager.context;
                                Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.auth_dialog);
                                WebView webView = (WebView) dialog.findViewById(R.id.webv);
                                // JavaScript is enabled because the provider's login page runs in
                                // this WebView; the SocialWebClient given the dialog watches the
                                // page navigation.
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.loadUrl(
                                        "https://www.facebook.com/v6.0/dialog/oauth?response_type=code&client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://www.facebook.com/connect/login_success.html&scope=public_profile,email&state=ecgshtsjdx");
                                webView.setWebViewClient(new SocialWebClient(manager, dialog));
                                dialog.show();
                                // The title and cancel flag are set after show(); because the
                                // dialog is cancelable, backing out closes it without reporting an
                                // error.
                                dialog.setTitle("Facebook Login");
                                dialog.setCancelable(true);
                                break;
                            }
                            case "linkedin": {
                                Context context = manager.context;
                                Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.auth_dialog);
                                WebView webView = (WebView) dialog.findViewById(R.id.webv);
                                webView.getSettings().setJavaScriptEnabled(true);
                                // Same dialog flow as Facebook, but navigation is watched by
                                // LinkedInWebClient and the requested scopes are the lite profile
                                // and email address.
                                webView.loadUrl(
                                        "https://www.linkedin.com/oauth/v2/authorization?response_type=code&client_id=YOUR_LINKEDIN_CLIENT_ID&redirect_uri=https://app.example&scope=r_liteprofile%20r_emailaddress");
                                webView.setWebViewClient(new LinkedInWebClient(manager, dialog));
                                dialog.show();
                                dialog.setTitle("Linkedin Login");
                                dialog.setCancelable(true);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                };

        googleLoginButton.setOnClickListener(networkLoginClickListener);
        facebookLoginButton.setOnClickListener(networkLoginClickListener);
        twitterLoginButton.setOnClickListener(networkLoginClickListener);
        linkedinLoginButton.setOnClickListener(networkLoginClickListener);

        // Any provider failure reported through the manager appears in the inline message view;
        // the provider argument is not used here.
        socialLoginManager.listener =
                new SocialLoginManager.LoginListener() {

                    @Override
                    public void onLoginError(String message, String provider) {
                        messageView.setText(message);
                        messageView.setVisibility(View.VISIBLE);
                    }
                };
        this.pforexLoginButton = findViewById(R.id.btnPforexLogin);
        this.pforexLoginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageView.setVisibility(View.GONE);
                        // Fields are trimmed only for the emptiness check, so "  " counts as
                        // empty, while the text actually sent keeps any surrounding spaces.
                        if (emailField.getText().toString().trim().isEmpty()) {
                            emailField.setError(
                                    LoginActivity.this.getString(R.string.errEnterMail));
                        } else if (passwordField.getText().toString().trim().isEmpty()) {
                            passwordField.setError(LoginActivity.this.getString(R.string.errPass));
                        } else {
                            progressDialog.setMessage(
                                    LoginActivity.this.getString(R.string.msgCreatingUser));
                            progressDialog.show();
                            // The email reaches the login only as the shared user's username set
                            // here; the call itself is given only the password and a callback
                            // bound to this activity.
                            ProfileFragment.currentUser.setUsername(emailField.getText().toString());
                            AuthManager.instance.login(
                                    LoginActivity.this,
                                    passwordField.getText().toString(),
                                    new LoginResultCallback(LoginActivity.this));
                        }
                    }
                });
    }

    /**
     * Opens the forgot-password screen; the View parameter lets a layout onClick attribute call
     * it.
     */
    public void changePassword(View view) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Dismissing a showing dialog when the activity dies keeps Android from reporting a leaked
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item goes to the superclass unchanged; this id closes the screen instead of
        // opening anything.
        if (menuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen is paused, using the focused view's window
        // token; with no focused view there is nothing to hide.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Layout-bound handler that opens the screen for resending the activation mail.
     */
    public void resendActivation(View view) {
        startActivity(new Intent(this, ResendActivationMailActivity.class));
    }

    /**
     * Layout-bound handler that opens account creation.
     */
    public void singUp(View view) {
        startActivity(new Intent(this, CreateUserActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SocialLoginManager manager = this.socialLoginManager;
        // Handles only the code started by the Google branch above; the Twitter check further down
        // runs for every result whatever this branch does.
        if (requestCode == 1001) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (signInResult.getStatus().isSuccess()) {
                // The result is read from the intent a second time and wrapped in a Task, so a
                // success status with a null account still ends up as an ApiException.
                GoogleSignInResult accountResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                GoogleSignInAccount account = accountResult.getSignInAccount();
                Task<GoogleSignInAccount> accountTask =
                        accountResult.getStatus().isSuccess() && account != null
                                ? Tasks.forResult(account)
                                : Tasks.<GoogleSignInAccount>forException(ApiExceptionUtil.fromStatus(accountResult.getStatus()));
                try {
                    // getResult rethrows the wrapped failure as ApiException; in that case only a
                    // stack trace is printed, and no message is shown or dialog dismissed.
                    GoogleSignInAccount signedInAccount = accountTask.getResult(ApiException.class);
                    // The server auth code requested in startSocialLogin is what the manager sends
                    // on for registration.
                    manager.registerSocialUser("google", signedInAccount.getServerAuthCode());
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            } else {
                new StringBuilder("google login error: ").append(signInResult.getStatus()).toString();
                // The listener set in onCreate shows the failure inline; the null check covers a
                // manager whose listener was never set.
                SocialLoginManager.LoginListener listener = manager.listener;
                if (listener != null) {
                    String message = manager.context.getString(R.string.msgSocialLoginFailed);
                    listener.onLoginError(message, "google");
                }
                // On failure the manager's own progress dialog is closed if it is showing, not the
                // activity's.
                ProgressDialog managerDialog = manager.progressDialog;
                if (managerDialog != null && managerDialog.isShowing()) {
                    manager.progressDialog.dismiss();
                }
            }
        }
        // Hands the Twitter authorization result to the pending auth handler
        TwitterLoginButton twitterButton = manager.twitterButton;
        if (twitterButton != null) {
            if (requestCode == 140) {
                TwitterAuthClient authClient = twitterButton.getTwitterAuthClient();
                if (!authClient.authState.isAuthorizeInProgress()) {
                    // Level 6 is Log.ERROR, so the message is written only when the Fabric logger
                    // allows errors for the "Twitter" tag.
                    if (Fabric.getLogger().isLoggable("Twitter", 6)) {
                        Log.e("Twitter", "Authorize not in progress", null);
                    }
                } else {
                    AuthHandler authHandler = authClient.authState.getAuthHandler();
                    if (authHandler != null) {
                        boolean handled = false;
                        // The pending handler's own request code has to match as well, so a result
                        // carrying code 140 that this handler did not start is ignored and
                        // authorization stays open.
                        if (authHandler.requestCode == requestCode) {
                            Callback<TwitterSession> callback = authHandler.getCallback();
                            if (callback != null) {
                                // On success the session is built from the intent extras; a
                                // missing "user_id" gives 0 through the default passed to
                                // getLongExtra.
                                if (resultCode == Activity.RESULT_OK) {
                                    String token = intent.getStringExtra("tk");
                                    String secret = intent.getStringExtra("ts");
                                    String screenName = intent.getStringExtra("screen_name");
                                    long userId = intent.getLongExtra("user_id", 0L);
                                    callback.success(
                                            new Result<>(
                                                    new TwitterSession(
                                                            new TwitterAuthToken(token, secret),
                                                            userId,
                                                            screenName),
                                                    null));
                                } else if (intent != null && intent.hasExtra("auth_error")) {
                                    callback.failure(
                                            (TwitterException) intent.getSerializableExtra("auth_error"));
                                } else {
                                    callback.failure(new TwitterException("Authorize failed."));
                                }
                            }
                            // Set even when no callback is registered, so a matching handler
                            // always ends the authorization and a later Twitter attempt can start
                            // fresh.
                            handled = true;
                        }
                        if (handled) {
                            authClient.authState.endAuthorize();
                        }
                    }
                }
            }
        }
        // The superclass still receives every result, so fragments and other listeners see it
        // after the Google and Twitter handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Picks the push platform before looking up the user: Firebase Messaging normally, Baidu when
     * the app reports a restricted region.
     */
    public void registerPushAndLogin(String provider) {
        if (!ApplicationLoader.instance.isRegionRestricted()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {

                @Override
                public void onComplete(Task<String> task) {
                    // A failed token fetch ends the login here: the dialog is dismissed, a fixed
                    // message shown, and the progress bar swapped back for the login button.
                    if (!task.isSuccessful()) {
                        task.getException();
                        LoginActivity.this.progressDialog.dismiss();
                        LoginActivity.this.messageView.setText(
                                "Error in registering for push notification");
                        LoginActivity.this.messageView.setVisibility(View.VISIBLE);
                        LoginActivity.this.progressBar.setVisibility(View.GONE);
                        LoginActivity.this.pforexLoginButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The Firebase token is passed on with platform "GCM".
                    LoginActivity.this.requestUser(provider, task.getResult(), "GCM");
                }
            });
        } else {
            // The Baidu token joins channel and user ids with a pipe, so channel "abc" and user
            // "42" are sent as "abc|42" with platform "BAIDU".
            requestUser(
                    provider,
                    BaiduPushReceiver.channelId + "|" + BaiduPushReceiver.userId,
                    "BAIDU");
        }
    }

    /**
     * POSTs platform and device token to the members getUser endpoint using the shared user's
     * bearer token, so that token must already be set on ProfileFragment.currentUser.
     */
    public void requestUser(String provider, String deviceToken, String platform) {
        ApiRequest request = new ApiRequest();
        request.url = ApplicationLoader.membersApiUrl + "getUser";
        request.method = "POST";
        request.headers.put(
                "Authorization",
                "Bearer " + ProfileFragment.currentUser.getToken());
        request.params.put("platform", platform);
        request.params.put("deviceToken", deviceToken);
        new ApiCall(
                this,
                request,
                new ApiCall.ResultCallback() {
                    @Override
                    public void onResult(int responseCode, String responseMessage) {
                        // Only an HTTP 200 reaches the service-status check; any other code,
                        // including failures where no response arrives, shows the no-internet
                        // message below.
                        if (responseCode == 200) {
                            String res = AppHelpers.serviceStatus(responseMessage);
                            // A service status of "0" is the only success case; any other status
                            // string is shown to the user as the error text.
                            if (res.equals("0")) {
                                HashMap<String, String> userData =
                                        (HashMap<String, String>) AppHelpers.parseStringMap(responseMessage);
                                User currentUser = ProfileFragment.currentUser;
                                // The userId value is parsed with Long.valueOf, so a missing or
                                // non-numeric value throws NumberFormatException inside this
                                // callback.
                                currentUser.setUserId(Long.valueOf(userData.get("userId")));
                                ProfileFragment.currentUser.setUsername(userData.get("email"));
                                ProfileFragment.currentUser.setEmail(userData.get("email"));
                                ProfileFragment.currentUser.setFirstName(userData.get("firstName"));
                                ProfileFragment.currentUser.setLastName(userData.get("lastName"));
                                // When the response has "hasEmail", only the exact string "true"
                                // counts as true, and broker falls back to the literal "broker";
                                // without "hasEmail" the user is treated as having an email and
                                // broker is set to null.
                                if (userData.containsKey("hasEmail")) {
                                    ProfileFragment.currentUser.setHasEmail(
                                            userData.get("hasEmail").equals("true"));
                                    if (userData.containsKey("broker")) {
                                        ProfileFragment.currentUser.setBroker((String) userData.get("broker"));
                                    } else {
                                        ProfileFragment.currentUser.setBroker("broker");
                                    }
                                } else {
                                    ProfileFragment.currentUser.setHasEmail(true);
                                    ProfileFragment.currentUser.setBroker(null);
                                }
                                ProfileFragment.currentUser.setGuest(false);
                                // Records which provider was used; the argument comes through
                                // unchanged from registerPushAndLogin.
                                ProfileFragment.currentUser.setSocialProvider(provider);
                                MainActivity.needsReset = true;
                                SharedPreferences sharedPreferences =
                                        LoginActivity.this.getApplicationContext()
                                                .getSharedPreferences(
                                                        "PFPref", Context.MODE_PRIVATE);
                                // Reconnects the notification service only if an instance already
                                // exists, so that the connection uses the newly signed-in user.
                                NotificationService instance = NotificationService.instance;
                                if (instance != null) {
                                    instance.connect(true);
                                }
                                // A stored anonymousID means a guest record exists; it is deleted
                                // on the server with its token, and AnonymousIdClearCallback
                                // handles the answer.
                                String id = sharedPreferences.getString("anonymousID", null);
                                if (id != null) {
                                    PushTokenManager tokenManager =
                                            PushTokenManager.getInstance(LoginActivity.this);
                                    String token =
                                            sharedPreferences.getString("anonymousToken", null);
                                    ApiRequest request = new ApiRequest();
                                    request.method = "POST";
                                    request.url =
                                            ApplicationLoader.membersApiUrl
                                                    + "deleteAnonymousUser";
                                    request.params.put("id", id);
                                    request.params.put("token", token);
                                    // This delete request is sent without waiting, and its result
                                    // does not hold up the rest of the login steps.
                                    new ApiCall(
                                            tokenManager.context,
                                            request,
                                            new AnonymousIdClearCallback(tokenManager))
                                            .execute();
                                }
                                new SettingsManager(LoginActivity.this)
                                        .loadLikeSignals(null);
                                // These static flags are raised only after a successful lookup,
                                // alongside MainActivity.needsReset above.
                                FilterActivity.reloadPending = true;
                                Preferences.reloadRequired = true;
                                // The fully filled-in shared user is stored in the local database
                                // before the screen closes.
                                DatabaseHelper.getInstance(LoginActivity.this)
                                        .saveUser(ProfileFragment.currentUser);
                                // The callback can run after the activity has been destroyed;
                                // onDestroy has then already dismissed the dialog, so it is not
                                // touched again.
                                if (!LoginActivity.this.isDestroyed()) {
                                    LoginActivity.this.progressDialog.dismiss();
                                }
                                LoginActivity.this.finish();
                                return;
                            }
                            // Server-reported failure: the status text is shown and the form is
                            // restored so the user can try again.
                            LoginActivity.this.progressDialog.dismiss();
                            LoginActivity.this.messageView.setText(res);
                            LoginActivity.this.messageView.setVisibility(View.VISIBLE);
                            LoginActivity.this.progressBar.setVisibility(View.GONE);
                            LoginActivity.this.pforexLoginButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Same UI reset as the other failure paths, but with the no-internet
                        // message because the HTTP code was not 200.
                        LoginActivity loginActivity = LoginActivity.this;
                        loginActivity.progressDialog.dismiss();
                        loginActivity.messageView.setText(
                                loginActivity.getString(R.string.msgNoInternet));
                        LoginActivity.this.messageView.setVisibility(View.VISIBLE);
                        LoginActivity.this.progressBar.setVisibility(View.GONE);
                        LoginActivity.this.pforexLoginButton.setVisibility(View.VISIBLE);
                    }
                })
                .execute();
    }
}
