/*
 * Dialog whose back press first leaves the owner fragment's fullscreen mode, if its fullscreen
 * dialog is showing, then runs normal back handling.
 */
package app.review.ui;

import android.app.Dialog;
import android.content.Context;

public class BackAwareDialog extends Dialog {
	public final SignalDetailFragment owner;

	public BackAwareDialog(SignalDetailFragment owner, Context context, int themeResId) {
		super(context, themeResId);
		this.owner = owner;
	}

	@Override
	public void onBackPressed() {
		if(owner.fullscreenDialog.isShowing())
			owner.exitFullscreen();

		super.onBackPressed();
	}
}
