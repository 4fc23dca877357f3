/*
 * Drives each account job through the app's screens against the stub server in BackendApp: log in,
 * sign up and activation, password reset, resending activation mail, social sign-in, log out,
 * profile and password change, the guest identity and the daily plan check. Each test opens the
 * main screen through Launcher and reaches its screen by the drawer or Preferences. It types into
 * fields and clicks, then calls Launcher.settle so server replies are handled before asserting.
 * Results are checked on the screen, in the server's member records, which tests also change
 * directly, and in device state: the USER table, the PFPref preferences and
 * ProfileFragment.currentUser.
 */
package com.obvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.Members;
import com.obvetec.R;
import com.obvetec.model.User;
import com.obvetec.services.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import app.database.DatabaseHelper;
import app.model.HeaderItem;
import app.review.ui.ProfileFragment;
import app.util.AesCipher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.MembersEndpoints;

/** The account jobs of the app, each from the main screen, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The server's member store; tests read records from it and set fields such as plan or enabled
     * directly.
     */
    private static MembersEndpoints members() {
        return BackendApp.server.members;
    }

    private static String email() {
        return "m" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
    }

    /**
     * Consumes the intent the activity last started, fails with a message when there is none, and
     * launches that intent through Launcher.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        return Launcher.launch(intent);
    }

    /** The login screen, from the user row of the main screen's drawer. */
    private static LoginActivity loginFromDrawer(Activity main) {
        // Row 0 of the drawer is the user row; a fresh view is built for it so its txtLogIn child
        // can be clicked.
        ListView drawer = main.findViewById(R.id.drawer);
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.txtLogIn).performClick();
        return (LoginActivity) next(main);
    }

    /** Preferences, from the drawer's Setting row. */
    private static Preferences preferencesFromDrawer(Activity main) {
        ListView drawer = main.findViewById(R.id.drawer);
        ListAdapter adapter = drawer.getAdapter();
        // Clicks every HeaderItem whose count is 15, then expects the started activity to be
        // Preferences; the cast fails if something else was started.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof HeaderItem && ((HeaderItem) adapter.getItem(i)).count == 15) {
                drawer.performItemClick(adapter.getView(i, null, drawer), i, i);
            }
        }
        return (Preferences) next(main);
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required so the click cannot hit the wrong view.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        Launcher.settle();
    }

    private static void logIn(LoginActivity login, String email, String password) {
        login.emailField.setText(email);
        login.passwordField.setText(password);
        login.pforexLoginButton.performClick();
        // Settling here lets the login reply arrive before the caller reads the message or
        // currentUser.
        Launcher.settle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper work due within 300 ms after the click, then settles any work that work
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Launcher.settle();
    }

    /** Baidu where Play services are missing (as under Robolectric), else FCM. */
    private static String pushPlatform() {
        return ApplicationLoader.instance.isRegionRestricted() ? "BAIDU" : "GCM";
    }

    /**
     * Counts every signed-out broadcast since the application started, so a second log-out in the
     * same test expects 2.
     */
    private static long signedOut(Context app) {
        return shadowOf((android.app.Application) app).getBroadcastIntents().stream()
                .filter(intent -> "com.pforex.userSignedOut".equals(intent.getAction())).count();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the server accepts the token on a members call. */
    private static boolean tokenWorks(String token) throws Exception {
        // Sends an empty form with the token as a bearer header; only a 200 reply counts as
        // accepted.
        Request request = new Request.Builder().url(BackendApp.server.url("/members/v2/getPlan"))
                .header("Authorization", "Bearer " + token).post(new FormBody.Builder().build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() == 200;
        }
    }

    private static String get(String url, String form) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        // Without a form the request is a GET; with one it becomes a form-encoded POST of that
        // exact text.
        if (form != null) request.post(okhttp3.RequestBody.create(okhttp3.MediaType.get("application/x-www-form-urlencoded"), form));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        Activity main = Launcher.mainScreen();
        String email = email();
        MembersEndpoints.User member = members().addUser(email, "secret-pass", "Ann", "Lee");
        LoginActivity login = loginFromDrawer(main);

        // the code's own checks: nothing is sent without an email or a password
        logIn(login, "", "secret-pass");
        // An empty email is caught on the screen and marks the field, so no request is made.
        assertNotNull(login.emailField.getError());
        // A password of one space is refused like an empty one.
        logIn(login, email, " ");
        assertNotNull(login.passwordField.getError());
        // the server refuses a wrong password
        logIn(login, email, "wrong-pass");
        assertEquals("Username or password is wrong.", login.messageView.getText().toString());
        // After the refused password the user is still the guest.
        assertTrue(ProfileFragment.currentUser.isGuest());

        logIn(login, email, "secret-pass");
        assertTrue(login.isFinishing());
        User user = ProfileFragment.currentUser;
        assertFalse(user.isGuest());
        assertEquals(member.id, (long) user.getUserId());
        assertEquals("Ann", user.getFirstName());
        // A member added without a plan shows as level Free.
        assertEquals("Free", user.getLevel().name());
        assertTrue(tokenWorks(user.getToken()));
        // Logging in also registers the device for push on the member record.
        assertEquals(pushPlatform(), member.platform);
        assertNotNull(member.deviceToken);
        // the USER table holds the member, its tokens encrypted
        String stored;
        try (Cursor row = DatabaseHelper.getInstance(main).database.query("USER", null, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(email, row.getString(row.getColumnIndex("username")));
            stored = row.getString(row.getColumnIndex("token"));
            // The stored token differs from the plain one but decrypts back to it with
            // DatabaseHelper.secretKey.
            assertNotEquals(user.getToken(), stored);
            assertEquals(user.getToken(), new AesCipher(DatabaseHelper.secretKey).decrypt(stored));
        }
        // each save has a fresh IV: the same token saved again is stored as other text from its
        // first block on
        DatabaseHelper.getInstance(main).saveUser(user);
        try (Cursor row = DatabaseHelper.getInstance(main).database.query("USER", new String[]{"token"}, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertNotEquals(stored.substring(0, 20), row.getString(0).substring(0, 20));
            assertEquals(user.getToken(), new AesCipher(DatabaseHelper.secretKey).decrypt(row.getString(0)));
        }
        // the next start of the main screen restores the member
        Launcher.mainScreen();
        // The member is read back from the USER table rather than kept only from the login.
        assertEquals(email, ProfileFragment.currentUser.getUsername());
        assertFalse(ProfileFragment.currentUser.isGuest());
    }

    @Test
    public void signUpActivateAndLogIn() throws Exception {
        Activity main = Launcher.mainScreen();
        LoginActivity login = loginFromDrawer(main);
        clickText(login, "Sign up");
        CreateUserActivity signUp = (CreateUserActivity) next(login);

        // the code's own checks, all at once: names and email required, password 8 or more
        signUp.passwordField.setText("1234567");
        // Only a seven-character password is set, so one click raises all four field errors.
        signUp.signupButton.performClick();
        for (EditText field : new EditText[]{signUp.firstNameField, signUp.lastNameField, signUp.emailField, signUp.passwordField}) {
            assertNotNull(field.getError());
        }
        String email = email();
        signUp.firstNameField.setText("Bea");
        signUp.lastNameField.setText("Cole");
        signUp.emailField.setText(email);
        signUp.passwordField.setText("12345678");
        signUp.signupButton.performClick();
        Launcher.settle();
        assertTrue(next(signUp) instanceof CreateUserSuccessfullyActivity);
        MembersEndpoints.User member = members().users.get(email);
        // The new member has the chosen password but stays disabled until its mailed link is
        // opened.
        assertTrue(member.passwordIs("12345678") && !member.enabled);

        // a second sign-up for the email is refused by the server
        clickText(login, "Sign up");
        CreateUserActivity again = (CreateUserActivity) next(login);
        again.firstNameField.setText("Other");
        again.lastNameField.setText("Person");
        again.emailField.setText(email);
        again.passwordField.setText("other-pass");
        again.signupButton.performClick();
        Launcher.settle();
        assertEquals("This e-mail is already registered", again.messageView.getText().toString());
        // The refused second sign-up left the first password in place.
        assertTrue(member.passwordIs("12345678"));

        // a disabled member is told to confirm the email; the mailed link activates it
        logIn(login, email, "12345678");
        assertEquals("Please confirm your email via verification link sent to your email", login.messageView.getText().toString());
        // A GET of the mailed link activates the member; its reply contains "active".
        assertTrue(get(members().lastMailTo(email).link, null).contains("active"));
        logIn(login, email, "12345678");
        assertEquals(member.id, (long) ProfileFragment.currentUser.getUserId());
    }

    @Test
    public void resetPassword() throws Exception {
        Activity main = Launcher.mainScreen();
        String email = email();
        MembersEndpoints.User member = members().addUser(email, "old-password", "Cid", "Dunn");
        LoginActivity login = loginFromDrawer(main);
        clickText(login, "Forgot password?");
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) next(login);

        // Clicked with no email, the error is set on the screen without a request.
        forgot.resetButton.performClick();
        assertNotNull(forgot.emailInput.getError());
        // The prefix makes an address that no member has.
        forgot.emailInput.setText("nobody-" + email);
        forgot.resetButton.performClick();
        Launcher.settle();
        assertEquals("No account is registered with this e-mail", forgot.messageView.getText().toString());

        forgot.emailInput.setText(email);
        forgot.resetButton.performClick();
        Launcher.settle();
        assertEquals(forgot.getString(R.string.msgResetPass), forgot.messageView.getText().toString());
        // After a successful request the email input is hidden.
        assertEquals(View.GONE, forgot.emailInput.getVisibility());
        // the mailed link sets a new password
        String link = members().lastMailTo(email).link;
        get(link, "token=" + link.substring(link.indexOf("token=") + 6) + "&password=new-password");
        assertTrue(member.passwordIs("new-password"));
    }

    @Test
    public void resendActivationMail() throws Exception {
        Activity main = Launcher.mainScreen();
        String email = email();
        MembersEndpoints.User member = members().addUser(email, "password1", "Dee", "Eno");
        LoginActivity login = loginFromDrawer(main);
        clickText(login, "Resend activation mail");
        ResendActivationMailActivity resend = (ResendActivationMailActivity) next(login);

        // Clicked with no address, the error is set on the screen.
        resend.btnResend.performClick();
        assertNotNull(resend.etxtMail.getError());
        // an active account gets no link
        resend.etxtMail.setText(email);
        resend.btnResend.performClick();
        Launcher.settle();
        assertEquals("This account is already active", resend.txtMsg.getText().toString());
        // The server recorded no mail for an active account.
        assertNull(members().lastMailTo(email));

        // With the member disabled on the server and its email still in the field, the next click
        // is answered with a link.
        member.enabled = false;
        resend.btnResend.performClick();
        Launcher.settle();
        assertEquals(resend.getString(R.string.activateAccount), resend.txtMsg.getText().toString());
        get(members().lastMailTo(email).link, null);
        assertTrue(member.enabled);
    }

    @Test
    public void socialSignIn() throws Exception {
        Activity main = Launcher.mainScreen();
        LoginActivity login = loginFromDrawer(main);

        // LinkedIn reports an error: the screen says so
        login.findViewById(R.id.btnLinkedin).performClick();
        // The sign-in page opens in a WebView inside a dialog; its first load is the provider's
        // authorization address.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.linkedin.com/oauth/v2/authorization"));
        // Robolectric's WebView loads nothing, so the redirect is delivered by calling the
        // client's page-start callback directly.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app.example/?error=access_denied", null);
        assertEquals(login.getString(R.string.msgSocialLoginFailed), login.messageView.getText().toString());

        // a code the service never issued signs no one in
        login.findViewById(R.id.btnLinkedin).performClick();
        web = ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app.example/?code=forged", null);
        Launcher.settle();
        // The login screen stays open and the user is still the guest.
        assertFalse(login.isFinishing());
        assertTrue(ProfileFragment.currentUser.isGuest());

        // Facebook signs in a new account and hands the app its code
        String email = email();
        // The server issues a code for that provider and identity, and the redirect below hands it
        // to the app.
        String code = members().issueSocialCode("facebook", email, "Eve", "Fox");
        login.findViewById(R.id.btnFacebook).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        web = dialog.findViewById(R.id.webv);
        String redirect = "https://www.facebook.com/connect/login_success.html?code=" + code + "&state=ecgshtsjdx";
        // The same redirect is delivered twice; the asserts below check that the repeat leaves the
        // dialog closed and one signed-in member.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        Launcher.settle();
        assertFalse(dialog.isShowing());
        assertTrue(login.isFinishing());
        MembersEndpoints.User member = members().users.get(email);
        assertEquals(member.id, (long) ProfileFragment.currentUser.getUserId());
        assertEquals("Eve", ProfileFragment.currentUser.getFirstName());
        assertEquals("facebook", ProfileFragment.currentUser.getSocialProvider());
        assertTrue(tokenWorks(ProfileFragment.currentUser.getToken()));
    }

    @Test
    public void logOutFromPreferencesAndFromTheDrawer() {
        Context app = RuntimeEnvironment.getApplication();
        // Members.signIn stores the member with the VIP plan, which Preferences shows as its
        // package.
        Members.signIn(email(), "VIP", "USER");
        Preferences preferences = preferencesFromDrawer(Launcher.mainScreen());
        assertEquals("VIP", text(preferences, R.id.txtPackage));
        // The user row asks for confirmation first; confirm() accepts it.
        preferences.findViewById(R.id.layuser).performClick();
        confirm();
        assertTrue(ProfileFragment.currentUser.isGuest());
        assertEquals(preferences.getString(R.string.Login), text(preferences, R.id.txtUser));
        assertEquals(1, signedOut(app));
        // Logging out empties the USER table.
        try (Cursor row = DatabaseHelper.getInstance(app).database.query("USER", null, null, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }

        Members.signIn(email(), "Free", "USER");
        Activity main = Launcher.mainScreen();
        ListView drawer = main.findViewById(R.id.drawer);
        // The last drawer row of a signed-in user is clicked to log out.
        int last = drawer.getAdapter().getCount() - 1;
        drawer.getAdapter().getView(last, null, drawer).performClick();
        confirm();
        assertTrue(ProfileFragment.currentUser.isGuest());
        assertEquals(2, signedOut(app));
        // the main screen heard it: its drawer is rebuilt for a guest, its per-user state reset
        drawer = main.findViewById(R.id.drawer);
        // The guest drawer is rebuilt with one row fewer than before.
        assertEquals(last, drawer.getAdapter().getCount());
        // The default 0 differs from -1, so -1 shows the value was reset rather than missing.
        assertEquals(-1, app.getSharedPreferences("PFPref", Context.MODE_PRIVATE).getLong("lastUpdate", 0));
    }

    @Test
    public void profileAndChangePassword() throws Exception {
        String email = email();
        Members.signIn(email, "Free", "USER");
        MembersEndpoints.User member = members().users.get(email);
        Preferences preferences = preferencesFromDrawer(Launcher.mainScreen());
        preferences.findViewById(R.id.layProfile).performClick();
        Activity profile = next(preferences);
        assertTrue(profile instanceof MembersActivity);
        // The profile form is shown only after the member's profile loaded.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.scrollUser).getVisibility());
        // "Test" is the first name Members.signIn gave the member.
        assertEquals("Test", text(profile, R.id.etxtFirst));

        // update: the server keeps the profile, the next load shows it
        ((EditText) profile.findViewById(R.id.etxtCity)).setText("Leeds");
        ((EditText) profile.findViewById(R.id.etxtFirst)).setText("Gil");
        profile.findViewById(R.id.txtUpdateProfile).performClick();
        Launcher.settle();
        assertEquals(profile.getString(R.string.msgProfileUpdated), ShadowToast.getTextOfLatestToast());
        assertEquals("Leeds", member.profile.get("city"));
        assertEquals("Gil", member.firstName);
        // A new profile screen loads the profile from the server again.
        profile = Launcher.start(new Intent(preferences, MembersActivity.class));
        assertEquals("Leeds", text(profile, R.id.etxtCity));

        // change password: confirmation must match, the current one must be right
        EditText current = profile.findViewById(R.id.etxtPass);
        EditText fresh = profile.findViewById(R.id.etxtNewPass);
        EditText confirmation = profile.findViewById(R.id.etxtNewPassConf);
        current.setText("password1");
        fresh.setText("password2");
        confirmation.setText("password3");
        profile.findViewById(R.id.txtChangePassword).performClick();
        // A mismatched confirmation is caught on the screen without a request, so no settle is
        // needed before the check.
        assertEquals(profile.getString(R.string.errPassNotMatch), text(profile, R.id.txtMessage));
        current.setText("not-mine1");
        confirmation.setText("password2");
        profile.findViewById(R.id.txtChangePassword).performClick();
        // A wrong current password is only known from the server reply, so the test settles first.
        Launcher.settle();
        assertEquals(profile.getString(R.string.errPassWrong), text(profile, R.id.txtMessage));

        String oldToken = ProfileFragment.currentUser.getToken();
        current.setText("password1");
        fresh.setText("password2");
        confirmation.setText("password2");
        profile.findViewById(R.id.txtChangePassword).performClick();
        Launcher.settle();
        assertEquals(profile.getString(R.string.msgPassChangSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(member.passwordIs("password2"));
        // the app logged in again with the new password
        assertNotEquals(oldToken, ProfileFragment.currentUser.getToken());
        assertTrue(tokenWorks(ProfileFragment.currentUser.getToken()));
    }

    @Test
    public void guestIdentity() {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = Launcher.mainScreen();
        SharedPreferences prefs = app.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        // The guest's id in PFPref keys its record on the server, whose token must match the one
        // stored on the device.
        MembersEndpoints.Anonymous guest = members().anonymous.get(prefs.getString("anonymousID", null));
        assertEquals(prefs.getString("anonymousToken", null), guest.token);
        assertEquals(pushPlatform(), guest.platform);
        // Zeroing lastSeen lets the test see the next binding update it.
        guest.lastSeen = 0;
        // the push binding of the next start tells the server the guest is still there
        ApplicationLoader.instance.initPushService();
        Launcher.settle();
        assertTrue(guest.lastSeen > 0);
        // Binding again creates no second guest record for the same device token.
        assertEquals(1, members().anonymous.values().stream().filter(other -> guest.deviceToken.equals(other.deviceToken)).count());

        // signing in deletes the guest identity, on the server and on the device
        String email = email();
        members().addUser(email, "password1", "Hal", "Ives");
        logIn(loginFromDrawer(main), email, "password1");
        // Logging in deletes the guest record on the server and its id in PFPref.
        assertNull(members().anonymous.get(guest.id));
        assertNull(prefs.getString("anonymousID", null));
    }

    @Test
    public void dailyPlanCheckFollowsTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        String email = email();
        Members.signIn(email, "VIP", "USER");
        SharedPreferences prefs = app.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        // the settings catalogue changed since the last start: the app caches the new one
        prefs.edit().putString("curLastSetting", "2000-01-01 00:00:00").commit();
        Launcher.mainScreen();
        // Stores a filter value so the test can see it reset when the plan ends.
        prefs.edit().putInt("minQuality", 4).commit();

        // a day later the plan has ended: the user becomes Free, stored so, its VIP filters reset
        members().users.get(email).plan = "Free";
        // Sets the last plan check 25 hours back, more than a day, so the next start checks the
        // plan again.
        prefs.edit().putLong("LastPlanCheck", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        Launcher.mainScreen();
        assertEquals("Free", ProfileFragment.currentUser.getLevel().name());
        // A further start still shows Free, so the level was stored, not only held in memory.
        Launcher.mainScreen();
        assertEquals("Free", ProfileFragment.currentUser.getLevel().name());
        // The default -1 differs from 0, so 0 shows minQuality was reset, not missing.
        assertEquals(0, prefs.getInt("minQuality", -1));
    }
}
