/*
 * Handles taps on the profile screen's change-password button. The new and confirm fields must
 * match as exact strings, or an error shows in messageView and nothing is sent. On a match it
 * hides the message, swaps the button for the fragment's progress view and posts currentPassword
 * and newPassword to the members API changePassword endpoint. The bearer header is built from
 * ProfileFragment.currentUser, and PasswordChangeListener handles the reply.
 */
package app.review.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

import app.network.ApiCall;
import app.network.ApiRequest;

public class ChangePasswordClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;
    public final EditText newPassword;
    public final EditText confirmPassword;
    public final TextView messageView;
    public final EditText currentPassword;

    public ChangePasswordClickListener(ProfileFragment profileFragment,EditText nPass, EditText cPass, TextView messageView, EditText pPass) {
        this.fragment = profileFragment;
        this.newPassword = nPass;
        this.confirmPassword= cPass;
        this.messageView = messageView;
        this.currentPassword = pPass;

    }

    @Override
    public void onClick(View v) {
        // Two blank fields are equal, so they pass this check and are sent in the request.
        if (!this.newPassword.getText().toString().equals(this.confirmPassword.getText().toString())) {
            this.messageView.setText(this.fragment.getString(R.string.errPassNotMatch));
            this.messageView.setVisibility(View.VISIBLE);
        } else {
            this.messageView.setVisibility(View.GONE);
            ApiRequest request = new ApiRequest();
            request.headers.put("Authorization", common.text.StringUtils.buildBearer(ProfileFragment.currentUser, common.text.StringUtils.newStringBuilder("Bearer ")));
            request.url =
                    common.text.StringUtils.buildUrl(new StringBuilder(),
                            ApplicationLoader.membersApiUrl,"changePassword");
            request.method = "POST";
            request.params.put("currentPassword", this.currentPassword.getText().toString());
            request.params.put("newPassword", this.newPassword.getText().toString());
            // With the button hidden, no second request can start until PasswordChangeListener
            // shows it again.
            this.fragment.changePasswordButton.setVisibility(View.GONE);
            this.fragment.passwordProgress.setVisibility(View.VISIBLE);
            new ApiCall(this.fragment.getActivity(), request, new PasswordChangeListener(this)).execute();
        }

    }
}
