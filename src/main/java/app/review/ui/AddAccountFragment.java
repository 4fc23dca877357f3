/*
 * Collects a broker, an owner name and an account number, and posts them to the members API as a
 * new broker account. The broker comes from FilterBrokerActivity under request code 1, and
 * onActivityResult stores it in selectedBroker. The spinner only decides which label the broker
 * field shows and which broker type the picker is opened with. On submit, the form shows progress
 * and hands an AddAccountCallback to ApiCall. That callback reads this fragment's public fields to
 * put the form back, or to clear it and close the activity once the reply succeeds.
 */
package app.review.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.network.ApiCall;
import app.network.ApiRequest;
import common.text.StringUtils;
import com.obvetec.R;
import com.obvetec.activity.FilterBrokerActivity;
import com.obvetec.model.Broker;
import com.obvetec.services.ApplicationLoader;

public class AddAccountFragment extends Fragment {
	/**
	 * These are public so AddAccountCallback can show messages, restore the button and clear the
	 * inputs when the reply arrives.
	 */
	public EditText ownerNameInput, accountNumberInput;
	public View progressView, addAccountButton;
	public TextView brokerText, messageText;
	public Spinner brokerSpinner;
	/**
	 * Only onActivityResult sets this, and submission is blocked while it is null.
	 * AddAccountCallback clears it after a successful add.
	 */
	public Broker selectedBroker = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_add_account, container, false);
		
		brokerText = (TextView) view.findViewById(R.id.txtSelectbroker);
		progressView = view.findViewById(R.id.progressAdd);
		messageText = (TextView) view.findViewById(R.id.txtMsg);
		addAccountButton = view.findViewById(R.id.txtAddAccount);
		addAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// All three checks run before anything is decided, so every missing field shows
				// its error on the same tap.
				boolean cancel = false;

				if (selectedBroker == null) {
					brokerText.setError(getString(R.string.errSelectBroker));
					cancel = true;
				}

				if (StringUtils.isEmpty(ownerNameInput)) {
					ownerNameInput.setError(getString(R.string.errOwnerName));
					cancel = true;
				}

				if (StringUtils.isEmpty(accountNumberInput)) {
					accountNumberInput.setError(getString(R.string.errAccountNo));
					cancel = true;
				}

				if (!cancel) {

					// The button is hidden while the request runs, so one tap sends one request.
					// AddAccountCallback shows it again on any failure.
					messageText.setVisibility(View.GONE);
					progressView.setVisibility(View.VISIBLE);
					addAccountButton.setVisibility(View.GONE);

					ApiRequest request = new ApiRequest();
					request.method = "POST";
					StringBuilder authorization = StringUtils.newStringBuilder("Bearer ");
					String authorizationHeader = StringUtils.buildBearer(ProfileFragment.currentUser, authorization);
					request.headers.put("Authorization", authorizationHeader);
					// The endpoint is ApplicationLoader.membersApiUrl joined with
					// "addBrokerAccount".
					request.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.membersApiUrl, "addBrokerAccount");

					String ownerName = ownerNameInput.getText().toString();
					request.params.put("accountOwner", ownerName);
					String accountNumber = accountNumberInput.getText().toString();
					request.params.put("accountNumber", accountNumber);
					// selectedBroker cannot be null here, because a null broker sets cancel above.
					String brokerId = String.valueOf(selectedBroker.getId());
					request.params.put("broker.id", brokerId);

					// The callback keeps a reference to this fragment. If the activity is gone
					// when the reply arrives, the callback does nothing.
					new ApiCall(getActivity(), request, new AddAccountCallback(AddAccountFragment.this)).execute();
				}
			}
		});
		// The submit listener above reads these inputs only when clicked, and by then they have
		// been assigned here.
		accountNumberInput = (EditText) view.findViewById(R.id.etxtAccountNo);
		ownerNameInput = (EditText) view.findViewById(R.id.etxtOwner);
		brokerSpinner = (Spinner) view.findViewById(R.id.spinBroker);
		brokerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FilterBrokerActivity.class);
				// The spinner position goes to the picker as "type": 0 for the broker entry and 1
				// for the binary entry, in the order of brokerTypes.
				intent.putExtra("type", brokerSpinner.getSelectedItemPosition());
				// Request code 1 is the only code onActivityResult accepts.
				startActivityForResult(intent, 1);
			}
		});
		
		String[] brokerTypes = new String[]{getString(R.string.broker), getString(R.string.binary)};
		ArrayAdapter<String> brokerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, brokerTypes);
		brokerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// For an ArrayAdapter the item id equals its position, so id 0 is the first entry,
				// "broker", and any other id is the binary entry.
				if (id == 0L) {
					brokerText.setText(getString(R.string.lblSelectBroker));
				} else {
					brokerText.setText(getString(R.string.lblSelectbinary));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		brokerSpinner.setAdapter(brokerAdapter);
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or any other request code leaves the current selection as it is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Broker broker = (Broker) data.getSerializableExtra("broker");
			// A missing extra sets the selection to null but leaves the old label showing, so
			// submission is blocked until a broker is picked again.
			selectedBroker = broker;
			if (broker != null) {
				brokerText.setText(broker.getBrokerName());
			}
		}
	}
}
