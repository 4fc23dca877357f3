/*
 * Hosts the player view in fullscreen. Back first returns the view to the fragment through
 * exitFullscreen, then closes the dialog as usual.
 */
package app.review.ui;

import android.app.Dialog;
import android.content.Context;

public class FullscreenDialog extends Dialog {
	
	public final VideoFragment videoFragment;
	
	public FullscreenDialog(VideoFragment videoFragment, Context context, int theme) {
		super(context, theme);
		this.videoFragment = videoFragment;
	}
	
	@Override
	public void onBackPressed() {
		if (videoFragment.fullscreenDialog.isShowing()) {
			videoFragment.exitFullscreen();
		}
		super.onBackPressed();
	}
}
