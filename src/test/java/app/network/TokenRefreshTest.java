/*
 * Robolectric test of session renewal against the in-process test backend: a member is signed in,
 * tokens are expired on the server, and the profile screen is opened from Preferences to force an
 * authenticated call. The first case checks that the call succeeds with a new access token, keeps
 * the refresh token, and stores the new token encrypted in the USER table. The second makes every
 * newly issued access token expire at once, so the single retry fails too and login opens; the
 * third expires the refresh token itself.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.Members;
import com.obvetec.R;
import com.obvetec.activity.LoginActivity;
import com.obvetec.activity.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import app.database.DatabaseHelper;
import app.review.ui.ProfileFragment;
import app.util.AesCipher;
import server.MembersEndpoints;

/** A call that meets an expired access token refreshes it once and is retried; an expired refresh token gives -4. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    /** The profile screen, from Preferences. */
    private static Activity openProfile(Activity main) {
        // Preferences is started from the main screen; clicking its profile row starts the profile
        // activity, which Launcher then starts as well.
        Activity preferences = Launcher.start(new Intent(main, Preferences.class));
        preferences.findViewById(R.id.layProfile).performClick();
        return Launcher.start(shadowOf(preferences).getNextStartedActivity());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        // The members endpoints belong to the shared backend, so any change to accessTokenMillis
        // below is undone in the finally block.
        MembersEndpoints members = BackendApp.server.members;
        // A random address gives a fresh account on every run, so tokens from other tests cannot
        // interfere.
        Members.signIn("r" + UUID.randomUUID() + "@mail.test", "Free", "USER");
        Activity main = Launcher.mainScreen();
        String token = ProfileFragment.currentUser.getToken();
        String refresh = ProfileFragment.currentUser.getRefreshToken();

        members.expireAccessTokens();
        Activity profile = openProfile(main);
        // A visible scrollUser shows the profile call succeeded after the refresh.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.scrollUser).getVisibility());
        String renewed = ProfileFragment.currentUser.getToken();
        assertNotEquals(token, renewed);
        // Only the access token changes on refresh; the refresh token stays the same.
        assertEquals(refresh, ProfileFragment.currentUser.getRefreshToken());
        // The first USER row is read back and its token decrypted with the database key, proving
        // the renewed token was persisted and not only held in memory.
        try (Cursor row = DatabaseHelper.getInstance(main).database.query("USER", null, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(renewed, new AesCipher(DatabaseHelper.secretKey).decrypt(row.getString(row.getColumnIndex("token"))));
        }

        // the refreshed token is refused too: one retry, then the session is over (-4) and login opens
        long lifetime = members.accessTokenMillis;
        // A negative lifetime makes every token issued from now on already expired, so the token
        // returned by the refresh is refused as well.
        members.accessTokenMillis = -1;
        try {
            members.expireAccessTokens();
            profile = openProfile(main);
        } finally {
            // Restores the lifetime even if opening the screen throws, so later tests get normal
            // tokens.
            members.accessTokenMillis = lifetime;
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // an expired refresh token ends the session the same way
        ProfileFragment.loginRedirected = false;
        // loginRedirected was cleared just before; with both kinds of token expired, the refresh
        // request itself is refused.
        members.expireAccessTokens();
        members.expireRefreshTokens();
        profile = openProfile(main);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
