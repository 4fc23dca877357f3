package com.obvetec;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obvetec.activity.LoginActivity;
import com.obvetec.model.User;

import org.robolectric.RuntimeEnvironment;

import app.review.ui.ProfileFragment;
import server.MembersEndpoints;

/** Members for the tests: stored on stubs/server and signed in through the app's login screen. */
public final class Members {

    private Members() {
    }

    /**
     * Stores a member with the plan and role on the server and, from the main screen, signs in as
     * it on the app's login screen.
     */
    public static User signIn(String email, String plan, String role) {
        Launcher.mainScreen();
        MembersEndpoints.User member = BackendApp.server.members.addUser(email, "password1", "Test", "Member");
        member.plan = plan;
        member.role = role;
        Activity login = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.etxtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText("password1");
        login.findViewById(R.id.btnPforexLogin).performClick();
        Launcher.settle();
        if (ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest()) {
            throw new IllegalStateException("sign-in failed for " + email);
        }
        return ProfileFragment.currentUser;
    }
}
