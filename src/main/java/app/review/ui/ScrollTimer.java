/*
 * Waits out a countdown, then scrolls the view with id scrlRoot inside the target fully to its
 * bottom; the ticks do nothing.
 */
package app.review.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ScrollView;

import com.obvetec.R;

public class ScrollTimer extends CountDownTimer {

	public final ScrollView target;

	public ScrollTimer(TradingToolsFragment.TradingToolsPagerAdapter host, long millisInFuture, long countDownInterval, ScrollView target) {
		// millisInFuture sets the delay before onFinish, while countDownInterval only paces the
		// empty onTick calls.
		super(millisInFuture, countDownInterval);
		this.target = target;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	// Scrolls the page to the bottom once the delay has passed
	@Override
	public void onFinish() {
		((ScrollView) target.findViewById(R.id.scrlRoot)).fullScroll(View.FOCUS_DOWN);
	}
}
