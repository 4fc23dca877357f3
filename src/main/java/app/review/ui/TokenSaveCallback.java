/*
 * Receives the result of the login that PasswordChangeListener starts after a password change. On
 * success it stores the new tokens, role and plan on the shared ProfileFragment.currentUser; a
 * failed login changes nothing.
 */
package app.review.ui;

import app.model2.MembershipPlan;
import app.session.AuthManager;

public class TokenSaveCallback implements AuthManager.LoginCallback {

        @Override
        public void onResult(boolean success, String accesToken, String refreshToken, String role, String plan) {
            if (success) {
                ProfileFragment.currentUser.setToken(accesToken);
                ProfileFragment.currentUser.setRefreshToken(refreshToken);
                ProfileFragment.currentUser.setRole(role);
                ProfileFragment.currentUser.setLevel(MembershipPlan.valueOf(plan));
            }
        }

    public TokenSaveCallback(PasswordChangeListener passwordChangeListener) {
    }
}
