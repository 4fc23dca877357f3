/*
 * Handles the reply to the change-password request that ChangePasswordClickListener starts,
 * reaching that listener's fragment and views through owner. Code 200 with status "0" is success:
 * it logs in again with the new password, clears all three fields and shows a toast. Code 200 with
 * any other status shows that status in messageView, or a localized text for "Password is wrong".
 * Code -1 shows a no-internet toast, and any other code toasts the status. Each of these branches
 * hides the progress view and shows the button again.
 */
package app.review.ui;

import app.util.AppHelpers;
import android.view.View;
import android.widget.Toast;

import com.obvetec.R;

import app.network.ApiCall;
import app.session.AuthManager;

public class PasswordChangeListener implements ApiCall.ResultCallback{

    public final ChangePasswordClickListener owner;

    public PasswordChangeListener(ChangePasswordClickListener changePasswordClickListener) {
        this.owner = changePasswordClickListener;
    }

    @Override
    public void onResult(int resultCode, String result) {
        // When getActivity() returns null, the result is dropped.
        if (this.owner.fragment.getActivity() != null) {
            if (resultCode == 200) {
                String message = AppHelpers.serviceStatus(result);
                if (!message.equals("0")) {
                    if(message.equals("Password is wrong")){
                        owner.messageView.setText(this.owner.fragment.getString(R.string.errPassWrong));
                    }else{
                        owner.messageView.setText(message);
                    }

                    owner.messageView.setVisibility(View.VISIBLE);
                    owner.fragment.passwordProgress.setVisibility(View.GONE);
                    owner.fragment.changePasswordButton.setVisibility(View.VISIBLE);
                } else {
                    // The new password is read here, before the fields are cleared a few lines
                    // below; clearing them first would log in with an empty password.
                    // TokenSaveCallback stores what the login returns.
                    AuthManager.instance.login(this.owner.fragment.getActivity(), owner.newPassword.getText().toString(), new TokenSaveCallback(this));
                    this.owner.fragment.passwordProgress.setVisibility(View.GONE);
                    owner.fragment.changePasswordButton.setVisibility(View.VISIBLE);
                    owner.currentPassword.setText("");
                    owner.newPassword.setText("");
                    owner.confirmPassword.setText("");
                    Toast.makeText(this.owner.fragment.getActivity(), this.owner.fragment.getString(R.string.msgPassChangSuccess), Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == -1) {
                Toast.makeText(this.owner.fragment.getActivity(), this.owner.fragment.getString(R.string.msgNoInternet), Toast.LENGTH_LONG).show();
                this.owner.fragment.passwordProgress.setVisibility(View.GONE);
                owner.fragment.changePasswordButton.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this.owner.fragment.getActivity(), AppHelpers.serviceStatus(result), Toast.LENGTH_LONG).show();
                this.owner.fragment.passwordProgress.setVisibility(View.GONE);
                owner.fragment.changePasswordButton.setVisibility(View.VISIBLE);
            }
        }

    }
}
