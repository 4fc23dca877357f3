/*
 * Sends a password-reset request for the entered email and shows the outcome in a message line.
 * The reset button checks that the email isn't empty, swaps itself for a progress view and runs
 * ResetPasswordTask. That task posts to the forgotPassword endpoint off the main thread. Back on
 * the main thread, it restores the button and shows a no-connection, success or server message.
 */
package com.obvetec.activity;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.ApiClient;
import app.network.ApiRequest;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class ForgotPasswordActivity extends AppCompatActivity
{
    public EditText emailInput;
    public TextView messageView;
    public View progressBar;
    public Button resetButton;
    /**
     * Keeps the message view's original text colours so that error and no-connection messages can
     * undo the green set on success.
     */
    private ColorStateList defaultMessageColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.title_activity_forgot_password));

        setContentView(R.layout.activity_forgot_password);

        ((ImageView) findViewById(R.id.imgTop)).setImageResource(R.drawable.forgot_pass);

        emailInput = (EditText) findViewById(R.id.forgot_password_email);
        resetButton = (Button) findViewById(R.id.btnResetPass);

        // The listener reads messageView and progressBar, which are assigned further down; clicks
        // cannot arrive until onCreate has returned, so both are set by then.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                messageView.setVisibility(View.GONE);
                boolean error = false;

                // Only emptiness is checked; any non-empty text is sent as the address.
                if (emailInput.getText().toString().isEmpty())
                {
                    emailInput.setError(getString(R.string.errEnterMail));
                    error = true;
                }

                if (!error) {

                    resetButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    ApiRequest request = new ApiRequest();
                    request.method = "POST";
                    request.url = ApplicationLoader.membersApiUrl + "forgotPassword";
                    String emailAddress = emailInput.getText().toString();
                    request.params.put("emailAddress", emailAddress);
                    new ResetPasswordTask(progressBar, resetButton).execute(request);
                }
            }
        });

        messageView = (TextView) findViewById(R.id.txtMsg);
        defaultMessageColors = messageView.getTextColors();
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ResetPasswordTask extends AsyncTask {
        public View progressView;

        /**
         * The second argument is not stored; onPostExecute shows the activity's resetButton field
         * again instead.
         */
        public ResetPasswordTask(View progressView, View resetButton) {
            this.progressView = progressView;
        }

        @Override
        public Object doInBackground(Object[] params) {
            ApiRequest request = (ApiRequest) params[0];
            // A null result from sendRequest skips serviceStatus and reaches onPostExecute as
            // null, where it is shown as the no-internet message.
            String result = new ApiClient(ForgotPasswordActivity.this, 10).sendRequest(request);

            if (result != null) {
                result = AppHelpers.serviceStatus(result);
            }

            return result;
        }

        @Override
        public void onPostExecute(Object returnValue) {
            String result = (String) returnValue;

            progressView.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);

            if (result == null) {
                messageView.setText(getString(R.string.msgNoInternet));
                messageView.setTextColor(defaultMessageColors);
                messageView.setVisibility(View.VISIBLE);
            } else if (result.equals("0")) {
                messageView.setText(getString(R.string.msgResetPass));
                // The green colour is used for success only; other messages use the default colour.
                messageView.setTextColor(0xFF008800);
                messageView.setVisibility(View.VISIBLE);
                // The email field is hidden but keeps its text, so pressing the relabelled resend
                // button passes the empty check and posts the same address again.
                emailInput.setVisibility(View.GONE);
                resetButton.setText(R.string.msgResend);
            } else {
                messageView.setText(result);
                messageView.setTextColor(defaultMessageColors);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
