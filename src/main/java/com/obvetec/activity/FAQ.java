/*
 * Shows the support FAQ page in a WebView with JavaScript on, and hides a progress bar once the
 * page has loaded. The app language picks a subdomain prefix for the page's host. The useAltDomain
 * flag chooses between loading the page directly and loading it through a redirect host that
 * receives the same host and path in its query. Up closes the screen.
 */
package com.obvetec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class FAQ extends AppCompatActivity {
    public ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled") @Override public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        progressBar = findViewById(R.id.progFAQ);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.title_activity_faq));

        String lang = ApplicationLoader.language;
        // The prefix stays empty for any language without a case, so "en" or "de" load the
        // unprefixed host. "ka" maps to "ge." and "ar" to "arabic.".
        String langPrefix = "";

        switch (lang) {
            case "ar":
                langPrefix = "arabic.";
                break;
            case "fr":
                langPrefix = "fr.";
                break;
            case "fa":
                langPrefix = "fa.";
                break;
            case "ka":
                langPrefix = "ge.";
                break;
            case "ru":
                langPrefix = "ru.";
                break;
        }

        final WebView webView = findViewById(R.id.wvFaq);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Swapping the progress bar for the page here keeps the spinner showing until loading
            // has finished.
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This passes every request unchanged to the default handling.
                return super.shouldInterceptRequest(view, request);

            }
        });
        // For example, with language "fr" and the flag off, the page loads from the "fr."
        // subdomain. With the flag on, the same prefixed host and path are sent as the r parameter
        // of the redirect address.
        if (!ApplicationLoader.useAltDomain)
            webView.loadUrl("https://" + langPrefix + "brokerhub.example/support/faq/?pfxAssist=true");
        else
            webView.loadUrl("https://root.altdomain.example/redirect.php?pfxDomain=altdomain.example&r=" + langPrefix + "brokerhub.example/support/faq/?pfxAssist=true");
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
