/*
 * Shows the agreement page in a WebView and lets the user accept or decline it. On a first visit
 * (no "agreed" extra) it checks connectivity, then runs LocationChecker. When the location
 * callback fires, it loads ApplicationLoader.agreementAddress and registers a push token if no
 * anonymous ID is stored yet. Without a network it shows the try-again panel, whose listener gets
 * the same callback. When opened with "agreed" true it only shows an up arrow and loads the page.
 * The agree button is enabled only after a page load finishes without a main-frame error.
 */
package com.obvetec.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listener.AgreeClickListener;
import app.listener.ConfirmClickListener;
import app.listener.FinishClickListener;
import app.listener.OpenLinkListener;
import app.network.NetworkChecker;
import app.session.LocationChecker;
import app.session.PushTokenManager;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class PForexAgreement extends AppCompatActivity {

    /**
     * Static and public, so the PFPref preferences opened in onCreate can be read from other
     * classes. It is reassigned on each onCreate.
     */
    public static SharedPreferences pref;

    public LocationChecker agreementHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pforex_agreement);

        WebView wvAgreement = (WebView) findViewById(R.id.wvAgreement);

        pref = getApplicationContext().getSharedPreferences("PFPref", 0);

        View progLoading = findViewById(R.id.progLoading);

        View layTryAgain = findViewById(R.id.layTryAgain);

        TextView txtAgree = (TextView) findViewById(R.id.txtAgree);
        TextView txtDisagree = (TextView) findViewById(R.id.txtDisagree);

        // Agree stays disabled until onPageFinished sees a load with no main-frame error.
        txtAgree.setEnabled(false);

        NetworkChecker networkChecker = new NetworkChecker(PForexAgreement.this);

        agreementHelper = new LocationChecker(PForexAgreement.this);

        txtDisagree.setOnClickListener(new FinishClickListener(this));

        txtAgree.setOnClickListener(new AgreeClickListener(this));

        wvAgreement.setWebViewClient(new WebViewClient() {
            // Reset at each page start and set by a main-frame error, so one failed load does not
            // block later loads from enabling Agree.
            private boolean loadFailed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished is also called after a failed load. Returning here keeps the
                // error panel up and Agree disabled.
                if (loadFailed) {
                    return;
                }
                wvAgreement.setVisibility(View.VISIBLE);
                progLoading.setVisibility(View.GONE);
                txtAgree.setAlpha(1f);
                txtAgree.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame errors mark the load as failed. A failing sub-resource still
                // hides the WebView here, but onPageFinished then shows it again and enables
                // Agree.
                loadFailed = loadFailed || request.isForMainFrame();
                layTryAgain.setVisibility(View.VISIBLE);
                wvAgreement.setVisibility(View.GONE);
                progLoading.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.txtAgreement).setOnClickListener(new OpenLinkListener(this));

        // Shared by the first-run path and the try-again listener, so both end in the same page
        // load and token check.
        final LocationChecker.LocationCallback checker = new LocationChecker.LocationCallback() {
            @Override
            public void onLocationChecked() {
                wvAgreement.loadUrl(ApplicationLoader.agreementAddress);

                String anonId = pref.getString("anonymousID", null);
                System.out.println("anonymous id: " + anonId);
                // A push token is registered only when PFPref holds no anonymousID.
                if (anonId == null) {
                    PushTokenManager push = null;
                    push = push.getInstance(PForexAgreement.this.getApplicationContext());
                    push.registerToken();
                }
            }
        };

        layTryAgain.findViewById(R.id.txtTryAgain).setOnClickListener(new ConfirmClickListener(this, networkChecker, checker, txtAgree, txtDisagree, layTryAgain, progLoading));

        // The "agreed" extra marks a repeat viewing. That path skips the network check, the
        // location check and the token step, and the agree and disagree views keep their layout
        // visibility.
        boolean isOld = getIntent().getBooleanExtra("agreed", false);

        if (!isOld) {
            if (!networkChecker.isConnected()) {
                progLoading.setVisibility(View.GONE);
                layTryAgain.setVisibility(View.VISIBLE);
                wvAgreement.setVisibility(View.GONE);
            } else {
                // The page load starts only from the location callback, not directly here.
                agreementHelper.checkLocation(checker);
                findViewById(R.id.txtConf).setVisibility(View.VISIBLE);
                txtAgree.setVisibility(View.VISIBLE);
                txtDisagree.setVisibility(View.VISIBLE);
                layTryAgain.setVisibility(View.GONE);
            }
        } else {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            wvAgreement.loadUrl(ApplicationLoader.agreementAddress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
