package app.review.ui;

import android.content.Intent;
import android.view.View;

import com.obvetec.activity.LoginActivity;

public class LoginClickListener implements View.OnClickListener {
    public final SignalListFragment owner;

    public LoginClickListener(SignalListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Uses the fragment's activity as context, so the fragment must be attached when clicked.
        owner.getActivity().startActivity(new Intent(owner.getActivity(), LoginActivity.class));
    }
}
