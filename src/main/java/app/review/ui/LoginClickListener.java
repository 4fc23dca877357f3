/*
 * Opens LoginActivity from the owner fragment's activity for either a plain view click or a dialog
 * button; both handlers do the same thing and ignore which view or button fired.
 */
package app.review.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.obvetec.activity.LoginActivity;

public class LoginClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final SignalListFragment owner;

    public LoginClickListener(SignalListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.getActivity().startActivity(new Intent(owner.getActivity(), LoginActivity.class));
    }

    // The Login button of the guest dialog opens the same screen.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().startActivity(new Intent(owner.getActivity(), LoginActivity.class));
    }
}
