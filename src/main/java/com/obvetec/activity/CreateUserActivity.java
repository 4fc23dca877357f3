/*
 * Collects a new account's name, email and password, checks them locally, and posts them to the
 * members API in a background task. The sign-up click clears old errors and validates every field.
 * Only when all of them pass does it build a User and swap the button for the progress bar.
 * SignUpTask sends the request off the main thread. onPostExecute then either opens the success
 * screen and closes this one, or restores the button and shows a message. The views are handed to
 * the task so it can undo the loading state.
 */
package com.obvetec.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;
import app.network.ApiRequest;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.model.User;
import com.obvetec.services.ApplicationLoader;

public class CreateUserActivity extends AppCompatActivity {

    /**
     * These view fields are set in onCreate, and both the click listener and SignUpTask read them.
     */
    public EditText firstNameField, lastNameField, emailField, passwordField;
    public View signupButton;
    public View progressBar;
    public TextView messageView;
    /**
     * A fresh User is built on every valid submit, and it never holds the password.
     */
    public User user;

    @Override public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);

        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.txtMsg);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.title_activity_create_user));

        firstNameField = findViewById(R.id.create_user_first_name);
        lastNameField = findViewById(R.id.create_user_last_name);
        emailField = findViewById(R.id.create_user_email);
        passwordField = findViewById(R.id.create_user_password);

        signupButton = findViewById(R.id.btnSignup);
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View view) {
                // Clearing the message and all four errors first means a field fixed since the
                // last try no longer shows a stale error.
                messageView.setVisibility(View.GONE);
                firstNameField.setError(null);
                lastNameField.setError(null);
                emailField.setError(null);
                passwordField.setError(null);

                // Each check below runs even after an earlier one fails, so every bad field gets
                // its error in the same pass.
                boolean cancel = false;

                if (firstNameField.getText().toString().isEmpty()) {
                    firstNameField.setError(getString(R.string.errEnterFirst));
                    cancel = true;
                }
                if (lastNameField.getText().toString().isEmpty()) {
                    lastNameField.setError(getString(R.string.errEnterLast));
                    cancel = true;
                }
                if (emailField.getText().toString().isEmpty()) {
                    emailField.setError(getString(R.string.errEnterMail));
                    cancel = true;
                }
                // Only the length is checked. "abc1234" has 7 characters and is rejected, while
                // "abc12345" has 8 and passes. Spaces count as characters.
                if (passwordField.getText().toString().length() < 8) {
                    passwordField.setError(getString(R.string.errPassShort));
                    cancel = true;
                }

                if (!cancel) {
                    user = new User();

                    // The email doubles as the username, and the social provider "none" marks a
                    // plain email sign-up.
                    user.setUsername(emailField.getText().toString());
                    user.setFirstName(firstNameField.getText().toString());
                    user.setLastName(lastNameField.getText().toString());
                    user.setSocialProvider("none");

                    // Hiding the button before the task starts stops a second tap from sending a
                    // duplicate request while the first is still running.
                    signupButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    SignUpTask task = new SignUpTask(user, progressBar, signupButton, messageView, passwordField.getText().toString());
                    // The thread-pool executor runs this beside other AsyncTasks instead of
                    // queuing it behind them. doInBackground ignores the empty array.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[0]);

                } else {
                    signupButton.setEnabled(true);
                }
            }
        });
    }

    public class SignUpTask extends AsyncTask {
        public User user;
        public View progressBar;
        public View signupButton;
        public TextView messageView;
        public String password;

        public SignUpTask(User user, View progressBar, View signupButton, TextView messageView, String password) {
            this.user = user;
            this.progressBar = progressBar;
            this.signupButton = signupButton;
            this.messageView = messageView;
            this.password = password;
        }

        /**
         * Returns null when sendRequest gives null. Otherwise the raw result is passed through
         * AppHelpers.serviceStatus. onPostExecute reads null as "no connection".
         */
        @Override public Object doInBackground(Object[] objects) {
            // The fields go out as "firstName", "lastName", "user.username" and "user.password".
            // The password comes from the constructor, not from the User.
            ApiRequest req = new ApiRequest();
            req.method = "POST";
            req.url = ApplicationLoader.membersApiUrl + "addUser";

            String firstName = user.getFirstName();
            req.params.put("firstName", firstName);

            String lastName = user.getLastName();
            req.params.put("lastName", lastName);

            String username = user.getUsername();
            req.params.put("user.username", username);

            String pw = this.password;
            req.params.put("user.password", pw);

            ApiClient client = new ApiClient(CreateUserActivity.this, 10);
            String result = client.sendRequest(req);

            String resp = null;
            if (result != null) {
                resp = AppHelpers.serviceStatus(result);
            }

            return resp;
        }

        @Override public void onPostExecute(Object o) {
            // This runs on the main thread, so it can touch the views. The progress bar is hidden
            // on every outcome.
            String res = (String) o;
            progressBar.setVisibility(View.GONE);

            if (res == null) {
                messageView.setText(getString(R.string.msgNoInternet));
                messageView.setVisibility(View.VISIBLE);
                signupButton.setVisibility(View.VISIBLE);
            } else {
                // A result of "0" from serviceStatus means success. Any other string is shown as
                // the message, and the button comes back for another try.
                if (!res.equals("0")){
                    messageView.setText(res);
                    messageView.setVisibility(View.VISIBLE);
                    signupButton.setVisibility(View.VISIBLE);
                } else {
                   Intent intent = new Intent(CreateUserActivity.this, CreateUserSuccessfullyActivity.class);
                   startActivity(intent);
                    // finish removes the form from the back stack, so Back from the success screen
                    // does not return to it.
                    finish();
                }
            }
        }

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
