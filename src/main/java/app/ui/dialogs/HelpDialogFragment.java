/*
 * Shows a help dialog holding a WebView that loads the URL from the "moveAccount" argument, with
 * an optional download link and a close button. Links tapped in the page never navigate the
 * WebView; they are handed to other apps through intents. Before the AlertDialog is created, the
 * builder context's resources are switched to ApplicationLoader.language.
 */
package app.ui.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

import java.util.Locale;

public class HelpDialogFragment extends DialogFragment {

    public WebView webView;
    public TextView downloadText;
    public String downloadPath;
    public View buttonLayout;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_mv_help, null);
        downloadText = view.findViewById(R.id.txtDownload);
        webView = view.findViewById(R.id.wvMVHelp);
        buttonLayout = view.findViewById(R.id.layButtom);
        webView.setWebViewClient(new WebViewClient() {
            // Reveals the web view and the button row only once the page has finished loading.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            }

            // String overload: mailto links open a SENDTO intent whose address part is everything
            // after the first ':', and any other link opens a VIEW intent. Returning true stops
            // the WebView from loading the URL itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("mailto"))
                        HelpDialogFragment.this.startActivity(new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", url.substring(url.indexOf(":") + 1), null)));
                    else
                        HelpDialogFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    // Failures such as no app handling the intent are swallowed, and the dialog
                    // stays open.
                    e.toString();
                }
                return true;
            }

            // The WebResourceRequest overload routes links the same way, but reads the scheme and
            // URL from the request and compares the scheme ignoring case.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    if (request.getUrl().getScheme().equalsIgnoreCase("mailto")) {
                        String url = request.getUrl().toString();
                        HelpDialogFragment.this.startActivity(new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", url.substring(url.indexOf(":") + 1), null)));
                    } else
                        HelpDialogFragment.this.startActivity(new Intent("android.intent.action.VIEW", request.getUrl()));
                } catch (Exception e) {
                    e.toString();
                }
                return true;
            }
        });
        webView.loadUrl(getArguments().getString("moveAccount"));
        // A missing key yields "non", which is not empty, so only an explicitly empty value hides
        // the download link.
        downloadPath = getArguments().getString("downloadPath", "non");
        if (downloadPath.isEmpty()) {
            downloadText.setVisibility(View.GONE);
        } else {
            // The path is stored in the view's tag and read back on click to open it with a VIEW
            // intent.
            downloadText.setTag(downloadPath);
            downloadText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View param1View) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) param1View.getTag())));
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            });
        }
        view.findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View param1View) {
                HelpDialogFragment.this.getDialog().dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Locale.setDefault changes the default locale for the whole process, not only this
        // dialog. The configuration update applies to the builder context's resources.
        Locale locale = new Locale(ApplicationLoader.language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        builder.getContext().getResources().updateConfiguration(config, builder.getContext().getResources().getDisplayMetrics());
        builder.setView(view);
        return (Dialog)builder.create();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog. Otherwise, a tap outside
        // the dialog cancels it.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
