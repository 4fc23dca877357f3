package com.obvetec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import app.adapter.PaymentMethodAdapter;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.review.ui.ProfileFragment;

import com.obvetec.R;
import com.obvetec.model.PaymentMethodMinValue;
import com.obvetec.services.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's balance and the active payment methods with their minimums. It shows the inputs
 * each method needs, restores the last used method, and posts a withdrawal request; a 200 response
 * closes the screen.
 */
public class RequestWithdraw extends AppCompatActivity {
	
	public Spinner paymentSpinner;
	public EditText valueInput1, valueInput2, valueInput3, valueInput4,
	valueInput5, valueInput6, valueInput7, valueInput8, amountInput;
	public TextView balanceView, messageView, requestButton;
	/**
	 * Stays 0.0 until the min-values response is parsed. Both the balance check and the per-method
	 * active flag compare against it.
	 */
	public double balance = 0.0;
	public View progressBar, loadingLayout, tryAgainLayout;
	/**
	 * Set only by the spinner listener, and used as the key for which params are added to the
	 * withdrawal request.
	 */
	public String selectedMethod;
	/**
	 * The first selection event arrives after loadMinValues has refilled the inputs from
	 * preferences. This flag lets that one event keep the restored text, while every later change
	 * of method clears it.
	 */
	public boolean firstSelection = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		com.yariksoffice.lingver.Lingver.getInstance().setLocale(this,
				ApplicationLoader.language, AppHelpers.localeCountry());
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_withdraw);
		
		androidx.appcompat.app.ActionBar actBar = getSupportActionBar();
		actBar.setDisplayShowHomeEnabled(true);
		actBar.setDisplayHomeAsUpEnabled(true);

		// load UI components
		valueInput1 = (EditText) findViewById(R.id.etxtVal1);
		valueInput2 = (EditText) findViewById(R.id.etxtVal2);
		valueInput3 = (EditText) findViewById(R.id.etxtVal3);
		valueInput4 = (EditText) findViewById(R.id.etxtVal4);
		valueInput5 = (EditText) findViewById(R.id.etxtVal5);
		valueInput6 = (EditText) findViewById(R.id.etxtVal6);
		valueInput7 = (EditText) findViewById(R.id.etxtVal7);
		valueInput8 = (EditText) findViewById(R.id.etxtVal8);
		amountInput = (EditText) findViewById(R.id.etxtAmount);
		balanceView = (TextView) findViewById(R.id.txtBalance);
		progressBar = findViewById(R.id.progressBar);
		loadingLayout = findViewById(R.id.layLoading);
		tryAgainLayout = findViewById(R.id.layTryAgain);
		messageView = (TextView) findViewById(R.id.txtMsg);

		// add action to try again button
		findViewById(R.id.txtTryAgain).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// hide try again layout
						tryAgainLayout.setVisibility(View.GONE);
						// load min value from server
						loadMinValues();
					}
				});

		// add action to payment spinner
		paymentSpinner = (Spinner) findViewById(R.id.spinPayMethod);
		paymentSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// hide message for currently selected payment method
						messageView.setVisibility(View.GONE);

						// get currently selected payment method
						PaymentMethodMinValue item = (PaymentMethodMinValue) paymentSpinner
								.getAdapter().getItem(position);

						// hide all inputs
						valueInput1.setVisibility(View.GONE);
						valueInput2.setVisibility(View.GONE);
						valueInput3.setVisibility(View.GONE);
						valueInput4.setVisibility(View.GONE);
						valueInput5.setVisibility(View.GONE);
						valueInput6.setVisibility(View.GONE);
						valueInput7.setVisibility(View.GONE);
						valueInput8.setVisibility(View.GONE);

						// clear all inputs if not the first selection like when
						// screen is first opened
						if (!firstSelection) {
							valueInput1.setText(null);
							valueInput2.setText(null);
							valueInput3.setText(null);
							valueInput4.setText(null);
							valueInput5.setText(null);
							valueInput6.setText(null);
							valueInput7.setText(null);
							valueInput8.setText(null);
						}
						// Reset after the check, so only the very first selection skips the
						// clearing; a manual change back to the same method still clears.
						firstSelection = false;

						// perform task based on payment type
						switch (item.getName()) {
						// Cases match the "paymentMethod" names sent by the server exactly. A name
						// with no case leaves every input hidden and selectedMethod unchanged from
						// the previous selection.
						case "Paypal":
							// display input 1 & 2
							valueInput1.setVisibility(View.VISIBLE);
							valueInput2.setVisibility(View.VISIBLE);

							// add value to the inputs
							valueInput1.setHint(RequestWithdraw.this
									.getString(R.string.withOwner));
							valueInput2.setHint(RequestWithdraw.this
									.getString(R.string.withAccountEmail));

							selectedMethod = "Paypal";
							break;
						case "Skrill":
							// display input 1 & 2
							valueInput1.setVisibility(View.VISIBLE);
							valueInput2.setVisibility(View.VISIBLE);

							// add value to the inputs
							valueInput1.setHint(RequestWithdraw.this
									.getString(R.string.withOwner));
							valueInput2.setHint(RequestWithdraw.this
									.getString(R.string.withAccountEmail));

							selectedMethod = "Skrill";
							break;
						case "Neteller":
							// display input 1 & 2
							valueInput1.setVisibility(View.VISIBLE);
							valueInput2.setVisibility(View.VISIBLE);

							// add value to the inputs
							valueInput1.setHint(RequestWithdraw.this
									.getString(R.string.withOwner));
							valueInput2.setHint(RequestWithdraw.this
									.getString(R.string.withAccountEmail));

							selectedMethod = "Neteller";
							break;
						case "BankTransfer":
							// display input 1 to 4
							valueInput1.setVisibility(View.VISIBLE);
							valueInput2.setVisibility(View.VISIBLE);
							valueInput3.setVisibility(View.VISIBLE);
							valueInput4.setVisibility(View.VISIBLE);

							// add value to the inputs
							valueInput1.setHint(RequestWithdraw.this
									.getString(R.string.withBeneficiaryName));
							valueInput2.setHint(RequestWithdraw.this
									.getString(R.string.withBankName));
							valueInput3.setHint(RequestWithdraw.this
									.getString(R.string.withAccount));
							valueInput4.setHint(RequestWithdraw.this
									.getString(R.string.btCardNumber));

							selectedMethod = "BankTransfer";
							break;
						case "BankWire":
							// display input 1 to 7
							valueInput1.setVisibility(View.VISIBLE);
							valueInput2.setVisibility(View.VISIBLE);
							valueInput3.setVisibility(View.VISIBLE);
							valueInput4.setVisibility(View.VISIBLE);
							valueInput5.setVisibility(View.VISIBLE);
							valueInput6.setVisibility(View.VISIBLE);
							valueInput7.setVisibility(View.VISIBLE);
							// add value to the inputs
							valueInput1.setHint(RequestWithdraw.this
									.getString(R.string.withBeneficiaryName));
							valueInput2.setHint(RequestWithdraw.this
									.getString(R.string.withBankName));
							valueInput3.setHint(RequestWithdraw.this
									.getString(R.string.bwBankAddress));
							valueInput4.setHint(RequestWithdraw.this
									.getString(R.string.bwPhoneNumber));
							valueInput5.setHint(RequestWithdraw.this
									.getString(R.string.withAccount));
							valueInput6.setHint(RequestWithdraw.this
									.getString(R.string.bwIBAN));
							valueInput7.setHint(RequestWithdraw.this
									.getString(R.string.bwSwift));

							selectedMethod = "BankWire";
							break;
						case "WebMoney":
							// display input 1 to 3
							valueInput1.setVisibility(View.VISIBLE);
							valueInput2.setVisibility(View.VISIBLE);
							valueInput3.setVisibility(View.VISIBLE);

							// add value to the inputs
							valueInput1.setHint(RequestWithdraw.this
									.getString(R.string.withOwner));
							valueInput2.setHint(RequestWithdraw.this
									.getString(R.string.webmwmid));
							valueInput3.setHint(RequestWithdraw.this
									.getString(R.string.webmwmz));

							selectedMethod = "WebMoney";
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		// load min value from server
		loadMinValues();
		
		// add action to request button
		requestButton = (TextView) findViewById(R.id.txtRequest);
		requestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// hide message
				messageView.setVisibility(View.GONE);
				
			// create withdrawal request
			ApiRequest request = new ApiRequest();
			request.method = "POST";
			// add auth header
			request.headers.put("Authorization",
			"Bearer " + ProfileFragment.currentUser.getToken());
			// add url
			request.url = ApplicationLoader.membersApiUrl + "addWithdrawal";
			// add request parameters
			String amount = amountInput.getText().toString();
			// Every value put into params, including amount and paymentMethod, is checked for
			// emptiness before sending. So an empty amount is rejected before it reaches
			// Double.valueOf below.
			request.params.put("amount", amount);
			String paymentMethod = selectedMethod;
			if (paymentMethod == null) {
			messageView.setText(getString(R.string.msgFillAll));
			messageView.setVisibility(View.VISIBLE);
			return;
			}
			request.params.put("paymentMethod", paymentMethod);
			// add request parameters based on payment type
			switch (selectedMethod) {
			case "BankTransfer":
			String beneficiary = valueInput1.getText().toString();
			request.params.put("bankTransfer.beneficiaryName",
			beneficiary);
			String bankName = valueInput2.getText().toString();
			request.params.put("bankTransfer.bankName", bankName);
			String account = valueInput3.getText().toString();
			request.params.put("bankTransfer.accountNumber", account);
			String card = valueInput4.getText().toString();
			request.params.put("bankTransfer.cardNumber", card);
			// Optional fields are put only when non-empty, so the all-fields-filled check below
			// never rejects a request for leaving them blank.
			if (!valueInput5.getText().toString().isEmpty()) {
			String info = valueInput5.getText().toString();
			request.params.put("bankTransfer.additionalInformation",
			info);
			}
			break;
			case "BankWire":
			beneficiary = valueInput1.getText().toString();
			request.params.put("bankWire.beneficiaryName",
			beneficiary);
			bankName = valueInput2.getText().toString();
			request.params.put("bankWire.bankName", bankName);
			String address = valueInput3.getText().toString();
			request.params.put("bankWire.bankAddress", address);
			String phone = valueInput4.getText().toString();
			request.params.put("bankWire.phoneNumber", phone);
			account = valueInput5.getText().toString();
			request.params.put("bankWire.accountNumber", account);
			String iban = valueInput6.getText().toString();
			request.params.put("bankWire.IBAN", iban);
			String swift = valueInput7.getText().toString();
			request.params.put("bankWire.Swift", swift);
			if (!valueInput8.getText().toString().isEmpty()) {
			String info = valueInput8.getText().toString();
			request.params.put("bankWire.additionalInformation",
			info);
			}
			break;
			case "Neteller":
			String owner = valueInput1.getText().toString();
			request.params.put("nettler.ownerName", owner);
			String netAccount = valueInput2.getText().toString();
			request.params.put("nettler.nettlerAccount", netAccount);
			if (!valueInput3.getText().toString().isEmpty()) {
			String info = valueInput3.getText().toString();
			request.params.put("nettler.additionalInformation",
			info);
			}
			break;
			case "Paypal":
			owner = valueInput1.getText().toString();
			request.params.put("paypal.ownerName", owner);
			String paypalAccount = valueInput2.getText().toString();
			request.params.put("paypal.paypalAccount",
			paypalAccount);
			if (!valueInput3.getText().toString().isEmpty()) {
			String info = valueInput3.getText().toString();
			request.params.put("paypal.additionalInformation",
			info);
			}
			break;
			case "Skrill":
			owner = valueInput1.getText().toString();
			request.params.put("skrill.ownerName", owner);
			String skrillAccount = valueInput2.getText().toString();
			request.params
			.put("skrill.skrillAccount", skrillAccount);
			if (!valueInput3.getText().toString().isEmpty()) {
			String info = valueInput3.getText().toString();
			request.params.put("skrill.additionalInformation",
			info);
			}
			break;
			case "WebMoney":
			owner = valueInput1.getText().toString();
			request.params.put("webMoney.ownerName", owner);
			String wmid = valueInput2.getText().toString();
			request.params.put("webMoney.wmid", wmid);
			String wmz = valueInput3.getText().toString();
			request.params.put("webMoney.wmz", wmz);
			if (!valueInput4.getText().toString().isEmpty()) {
			String info = valueInput4.getText().toString();
			request.params.put("webMoney.additionalInformation",
			info);
			}
			break;
			}
			// check if all required fields are filled
			for (String param : request.params.values()) {
			// check of empty
			if (param.isEmpty()) {
			// set message
			messageView
			.setText(getString(R.string.msgFillAll));
			// display message
			messageView.setVisibility(View.VISIBLE);
			// exit
			return;
			}
			}
			double amountValue;
			try {
			amountValue = Double.valueOf(amount);
			} catch (NumberFormatException e) {
			messageView.setText(getString(R.string.msgFillAll));
			messageView.setVisibility(View.VISIBLE);
			return;
			}
			// check if amount is higher than user balance
			if (amountValue > balance) {
			// set message
			messageView.setText(getString(R.string.msgLowBalanceReq));
			// display message
			messageView.setVisibility(View.VISIBLE);
			// exit
			return;
			}
			// check if amount is lower than min 
			PaymentMethodMinValue minValue = (PaymentMethodMinValue) paymentSpinner.getSelectedItem();
			// Comparison is strict, so an amount equal to the minimum passes. The check above lets
			// an amount equal to the balance pass too. For example, with a balance of 100 and a
			// minimum of 10, amounts from 10 to 100 are sent.
			if (minValue.getMinValue() > Double.valueOf(amountInput.getText().toString())) {
			// set message
			messageView.setText(getString(R.string.msgLowBalance, minValue.getMinValue()));
			// display message
			messageView.setVisibility(View.VISIBLE);
			// exit
			return;
			}
			// hide request button and display progress bar
			requestButton.setVisibility(View.GONE);
			// The request button stays hidden until the call returns, so the same withdrawal
			// cannot be submitted twice while one is in flight. Every non-success branch below
			// shows it again.
			progressBar.setVisibility(View.VISIBLE);
			// hide message
			messageView.setVisibility(View.GONE);
			// create api call and execute the request
			ApiCall call = new ApiCall(RequestWithdraw.this, request,
			new ApiCall.ResultCallback() {
			@Override
			public void onResult(int responseCode, String response) {
			// do task based on http code
			// success
			if (responseCode == 200) {
			// show success message
			Toast.makeText(
			RequestWithdraw.this,
			RequestWithdraw.this
			.getString(R.string.msgWithdrawSuccess),
			Toast.LENGTH_SHORT).show();
			// set the profile fragment flag
			ProfileFragment.loginRedirected = true;
			// save used withdraw method in shared preference for
			// future use
			SharedPreferences pref = getApplicationContext()
			.getSharedPreferences(
			"PFPref", 0);
			// The method is taken from the spinner at response time, which is the one selected
			// when the request was sent, because the screen closes right after.
			PaymentMethodMinValue item = (PaymentMethodMinValue) paymentSpinner
			.getSelectedItem();
			// save withdraw method
			SharedPreferences.Editor editor = pref.edit();
			// These keys are read back in loadMinValues and must keep the same names. All eight
			// inputs are stored whatever the method, so hidden inputs keep whatever text they
			// held.
			editor.putString("wdMethod",
			item.getName());
			editor.putString("wdVal1",
			valueInput1.getText().toString());
			editor.putString("wdVal2",
			valueInput2.getText().toString());
			editor.putString("wdVal3",
			valueInput3.getText().toString());
			editor.putString("wdVal4",
			valueInput4.getText().toString());
			editor.putString("wdVal5",
			valueInput5.getText().toString());
			editor.putString("wdVal6",
			valueInput6.getText().toString());
			editor.putString("wdVal7",
			valueInput7.getText().toString());
			editor.putString("wdVal8",
			valueInput8.getText().toString());
			editor.apply();
			// close the request withdraw activity
			finish();
			}
			// error
			else if (responseCode == -1) {
			// show no internet message
			// set request button visible
			requestButton.setVisibility(View.VISIBLE);
			// hide progress bar
			progressBar.setVisibility(View.GONE);
			// set message
			messageView.setText(getString(R.string.msgNoInternet));
			// display message
			messageView.setVisibility(View.VISIBLE);
			}
			// not authorised redirect to log in the user
			else if (responseCode == -4) {
			// start the login activity
			startActivity(new Intent(RequestWithdraw.this,
			LoginActivity.class));
			// set request button visible
			requestButton.setVisibility(View.VISIBLE);
			// hide progress bar
			progressBar.setVisibility(View.GONE);
			// display message
			messageView.setVisibility(View.VISIBLE);
			}
			// other error
			else {
			// set request button visible
			requestButton.setVisibility(View.VISIBLE);
			// hide progress bar
			progressBar.setVisibility(View.GONE);
			// get error from response
			String error = AppHelpers.serviceStatus(response);
			// set message
			messageView.setText(error);
			// display message
			messageView.setVisibility(View.VISIBLE);
			}
			}
			});
			// execute the request
			call.execute();
			}
				});
	}
	
	/**
	 * load method minimum value from server
	 */
	public final void loadMinValues() {
		
		// create api request and add necessary header
		ApiRequest request = new ApiRequest();
		// set request method
		request.method = "POST";
		// add auth header
		request.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
		// add url
		request.url = ApplicationLoader.membersApiUrl + "getPaymentMethodMinValue";
		// create async task and execute
		ApiCall call = new ApiCall(this, request, new ApiCall.ResultCallback() {
			
			@Override
			public void onResult(int responseCode, final String response) {
				// hide loading layout
				loadingLayout.setVisibility(View.GONE);
				// The loading layout is hidden for every response code before the branches run.
				// Only this branch, the not-authorised branch and the non-200 branch stop before
				// the spinner is filled.
				if (responseCode == -2) {
					// show try again layout
					tryAgainLayout.setVisibility(View.VISIBLE);
					// hide loading layout
					loadingLayout.setVisibility(View.GONE);
					return;
				}
				// not authorised (login again)
				else if (responseCode == -4) {
					// start the log in activity
					startActivity(new Intent(RequestWithdraw.this,
							LoginActivity.class));
					// show try again layout
					tryAgainLayout.setVisibility(View.VISIBLE);
					return;
				} else if (responseCode != 200) {
					// show try again layout
					tryAgainLayout.setVisibility(View.VISIBLE);
					return;
				} else {
					AppHelpers.serviceStatus(response).equals("0");
				}
				// array to contain payment methods
				ArrayList<PaymentMethodMinValue> payMethods = new ArrayList<PaymentMethodMinValue>(6);
				try {
					// get json object from response
	                JSONObject json = new JSONObject(response);
	                // get user balance
	                balance = json.getDouble("balance");
	                // get min values
	                JSONArray jsMinValues = json.getJSONArray("paymentMinValues");
	                // add each method to the array
	                for (int i = 0; i < jsMinValues.length(); i++) {
	                	// Inactive methods are left out of payMethods, so a position in this list
	                	// is the same position in the spinner adapter built from it.
	                	JSONObject jsMethod = jsMinValues.getJSONObject(i);
	                	// check if method not active
	                	if (!jsMethod.getBoolean("active")) {
	                		// skip to next
	                		continue;
	                	}
	                	// create a payment method and set id
	                	PaymentMethodMinValue method = new PaymentMethodMinValue();
	                	// A method counts as active only when its minimum is strictly below the
	                	// balance. With a balance of 50, a minimum of 50 is inactive and a minimum
	                	// of 49.99 is active.
	                	method.setId(jsMethod.getLong("id"));
	                	// set method name
	                	method.setName(jsMethod.getString("paymentMethod"));
	                	// set min value
	                	method.setMinValue(jsMethod.getDouble("minValue"));
	                	// if min value is lower than user balance
	                	if (method.getMinValue() < balance) {
	                		// set active
		                	method.setActive(true);
	                	}
	                	else {
	                		// set inactive
	                		method.setActive(false);
	                	}
	                	// add payment option to the list
	                	payMethods.add(method);
	                }
                }
                // invalid response
				catch (final JSONException e) {
                    // Parsing stops at the first missing or mistyped field. The balance and the
                    // methods read before it are kept, and the screen below is still shown with
                    // them.
                    e.printStackTrace();
                }
				

				// activate request button
				requestButton.setEnabled(true);
				requestButton.setVisibility(View.VISIBLE);
				// display amount input
				amountInput.setVisibility(View.VISIBLE);
				// set user balance
				balanceView.setText("$" + String.valueOf(balance));
				// create spinner adapter and set list
				PaymentMethodAdapter spinnerAdapter = new PaymentMethodAdapter(
						RequestWithdraw.this, payMethods, balance);
				paymentSpinner.setVisibility(View.VISIBLE);
				// set adapter
				paymentSpinner.setAdapter(spinnerAdapter);
				
				// select the last used payment method
				SharedPreferences pref = getApplicationContext()
						.getSharedPreferences("PFPref", 0);
				// "firsttime" is the default when no withdrawal has succeeded yet, because
				// wdMethod is written only after a 200 response.
				String lastUsedMethod = pref.getString(
						"wdMethod", "firsttime");
				// check if not the first time
				if (!lastUsedMethod.equals("firsttime")) {
					// loop the payment method
					int position = payMethods.size();
					// Position starts at size as a "not found" value. It changes only when the
					// saved method is present and its minimum is below the balance, so a method
					// the user can no longer afford is not preselected.
					for (int i = 0; i < payMethods.size(); i++) {
						// get payment method
						PaymentMethodMinValue method = payMethods.get(i);
						// check if it's the last used
						if (method.getName().equals(lastUsedMethod)) {
							// check if min value is less than available balance
							if (method.getMinValue() < balance) {
								// set position
								position = i;
								// quit loop
								break;
							}
						}
					}
					// set method if position is fine
					if (position < payMethods.size()) {
						// set method position
						paymentSpinner.setSelection(position);
						// fill inputs
						valueInput1.setText(pref.getString(
								"wdVal1", null));
						// The saved values are written whatever method they came from. A key never
						// stored yields null, which leaves the input empty.
						valueInput2.setText(pref.getString(
								"wdVal2", null));
						valueInput3.setText(pref.getString(
								"wdVal3", null));
						valueInput4.setText(pref.getString(
								"wdVal4", null));
						valueInput5.setText(pref.getString(
								"wdVal5", null));
						valueInput6.setText(pref.getString(
								"wdVal6", null));
						valueInput7.setText(pref.getString(
								"wdVal7", null));
						valueInput8.setText(pref.getString(
								"wdVal8", null));
					}
				}
				// display request button
				requestButton.setVisibility(View.VISIBLE);
			}
		});
		// execute the call
		call.execute();
	}
	
	/**
	 * set back button action
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button closes the screen instead of navigating to a parent, so the
		// screen that opened this one is shown again.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
     * method hide virtual keyboard
     */
    @Override
    public void onPause() {
    	super.onPause();
    	// close virtual keyboard
    	View view = this.getCurrentFocus();
    	if (view != null) {
    		// Hides the keyboard of whichever view has focus, so it does not stay open over the
    		// next screen. With no focused view there is nothing to hide.
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}
    }
}
