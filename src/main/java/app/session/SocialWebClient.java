/*
 * Watches a login page inside a dialog's WebView. Once the page finishes loading, it swaps the
 * progress view for the page. An error URL reports a failure and closes the dialog, and a redirect
 * carrying a code passes that code to the owner's registration.
 */
package app.session;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvetec.R;

public class SocialWebClient extends WebViewClient {

    private final SocialLoginManager owner;
    private final Dialog dialog;
    private boolean handled = false;


    public SocialWebClient(SocialLoginManager owner, Dialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.findViewById(R.id.progress).setVisibility(View.GONE);
        dialog.findViewById(R.id.webv).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url.contains("error=")) {
            // A user-cancelled login closes the dialog without reporting an error.
            if (!url.contains("user_cancelled_login") && owner.listener != null) {
                String msg = owner.context.getString(R.string.msgSocialLoginFailed);
                owner.listener.onLoginError(msg, "facebook");
            }
            dialog.dismiss();
        }

        // handled makes registration run only once, even if a URL carrying the code starts loading
        // again.
        if (url.contains("?code=") && !handled) {
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            handled = true;
            dialog.dismiss();
            owner.registerSocialUser("facebook", code);
        }
    }
}
