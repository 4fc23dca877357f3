/*
 * Lets a user ask the members API to resend the account activation link for an email address. The
 * click listener checks that the field is filled, swaps the button for a progress view and runs
 * SendMailTask, which posts the request off the main thread and reduces the reply to a status
 * string. onPostExecute restores the button and turns that string into a message: null means no
 * reply, "0" means success, and anything else is shown as it was returned.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import common.text.StringUtils;
import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import app.network.ApiClient;
import app.network.ApiRequest;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class ResendActivationMailActivity extends AppCompatActivity {

    public EditText etxtMail;
    public Button btnResend;
    public TextView txtMsg;
    public View progressBar;
    private ColorStateList msgColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate so the layout and strings loaded
        // below use it.
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_resend_activation);
        setTitle(getString(R.string.title_activity_resend_activation));

        ImageView imgTop=(ImageView)findViewById(R.id.imgTop);
        imgTop.setImageResource(R.drawable.resend_pass);

        etxtMail = (EditText) findViewById(R.id.etxtMail);
        btnResend = (Button) findViewById(R.id.btnResend);
        // The listener reads txtMsg, msgColors and progressBar, which are assigned further down;
        // this works because no click can arrive before onCreate returns.
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier result is hidden and the text colour is reset to the layout's
                // original, because a successful reply turns it green.
                txtMsg.setVisibility(View.GONE);
                txtMsg.setTextColor(msgColors);
                boolean isError = false;

                if (StringUtils.isEmpty(etxtMail)) {
                    etxtMail.setError(getString(R.string.errEnterMail));
                    isError = true;
                }

                if (!isError) {
                    // The button stays hidden while the request runs, so a second request cannot
                    // start until onPostExecute shows it again.
                    btnResend.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    ApiRequest req = new ApiRequest();
                    req.method = "POST";
                    req.url = ApplicationLoader.membersApiUrl+"resendVerificationLink";

                    String mail = etxtMail.getText().toString();
                    req.params.put("emailAddress", mail);
                    SendMailTask sendMailTask = new SendMailTask(progressBar, btnResend);
                    sendMailTask.execute(req);
                }
            }
        });
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        msgColors = txtMsg.getTextColors();
        progressBar = findViewById(R.id.progressBar);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one ApiRequest on a background thread and updates this activity's views with the
     * outcome; only the first request passed to execute is sent.
     */
    public class SendMailTask extends AsyncTask<ApiRequest, Void, String> {

        public View progressView;

        public SendMailTask(View progressView, View btnView) {
            this.progressView = progressView;
        }

        @Override
        public String doInBackground(ApiRequest... apiRequests) {
            ApiRequest req = apiRequests[0];
            ApiClient ac = new ApiClient(ResendActivationMailActivity.this, 10);
            String res = ac.sendRequest(req);

            // A null reply from sendRequest stays null, which onPostExecute reports as no
            // connection; any other reply is reduced by AppHelpers.serviceStatus to the status
            // string.
            String mailRes = null;
            if (res != null)
                mailRes = AppHelpers.serviceStatus(res);
            return mailRes;
        }

        @Override
        public void onPostExecute(String s) {
            progressView.setVisibility(View.GONE);
            btnResend.setVisibility(View.VISIBLE);
            if (s == null) {
                txtMsg.setText(getString(R.string.msgNoInternet));
                txtMsg.setVisibility(View.VISIBLE);
            } else if (s.equals("0")) {
                txtMsg.setText(getString(R.string.activateAccount));
                txtMsg.setTextColor(0xff008800);
                txtMsg.setVisibility(View.VISIBLE);
                etxtMail.setVisibility(View.GONE);
                btnResend.setText(R.string.msgResend);
            } else {
                // Any other status string is shown to the user exactly as it came back.
                txtMsg.setText(s);
                txtMsg.setVisibility(View.VISIBLE);
            }
        }
    }
}
