package app.review.ui;

import app.util.AppHelpers;
import android.view.View;

import app.network.ApiCall;
import com.obvetec.R;

/**
 * Handles the add-account reply for the fragment that started the request.
 */
public class AddAccountCallback implements ApiCall.ResultCallback {
	public final AddAccountFragment fragment;
	
	public AddAccountCallback(AddAccountFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onResult(int code, String result) {
		
		// -2: request cancelled
		if (code != -2) {
			// UI work is skipped once the fragment no longer has an activity.
			if (fragment.getActivity() != null) {
				// -1: no connection
				if (code == -1) {
					fragment.messageText.setText(fragment.getString(R.string.msgNoInternet));
					fragment.messageText.setVisibility(View.VISIBLE);
					fragment.progressView.setVisibility(View.GONE);
					fragment.addAccountButton.setVisibility(View.VISIBLE);
					return;
				} else {
					// Other non-200 codes hide the progress view and let the user try again.
					if (code != 200) {
						fragment.progressView.setVisibility(View.GONE);
						fragment.addAccountButton.setVisibility(View.VISIBLE);
						return;
					}
					
					if (!AppHelpers.serviceStatus(result).equals("0")) {
						fragment.messageText.setText(AppHelpers.serviceStatus(result));
						fragment.messageText.setVisibility(View.VISIBLE);
						fragment.progressView.setVisibility(View.GONE);
						fragment.addAccountButton.setVisibility(View.VISIBLE);
						return;
					}
				}
				// This is reached only after a "0" reply. The form is cleared, the account list is
				// flagged for reload and the activity closes.
				fragment.ownerNameInput.setText("");
				fragment.accountNumberInput.setText("");
				fragment.selectedBroker = null;
				ProfileFragment.isUpdateBrokerAccountList = true;
				fragment.getActivity().finish();
			}
		}
		
	}
}
