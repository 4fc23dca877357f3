/*
 * Drives the LinkedIn sign-in dialog's web view. It swaps the spinner for the page once loading
 * ends, and it checks each redirect URL for an error or an authorisation code, passing any code to
 * the social login manager.
 */
package app.session;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvetec.R;
import com.obvetec.activity.LoginActivity;

public class LinkedInWebClient extends WebViewClient {
	public boolean codeHandled = false;
	public final SocialLoginManager login;
	public final Dialog dialog;

	public LinkedInWebClient(SocialLoginManager login, Dialog dialog) {
		super();
		this.login = login;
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
		
		// A URL carrying both markers runs both branches; a cancelled login only closes the
		// dialog.
		if(url.contains("error=")){
			if(!url.contains("user_cancelled_login")&& login.listener != null)
				login.listener.onLoginError(login.context.getString(R.string.msgSocialLoginFailed), "linkedin");
			dialog.dismiss();
		}
		// Matches only when code is the first query parameter: '/cb?code=abc&state=x' passes,
		// '/cb?state=x&code=abc' does not; codeHandled turns later matches into no-ops.
		if(url.contains("?code=") && !codeHandled){
			Uri uri = Uri.parse(url);
			String authCode = uri.getQueryParameter("code");
			codeHandled = true;
			dialog.dismiss();
			login.registerSocialUser("linkedin", authCode);
		}
	}
}
