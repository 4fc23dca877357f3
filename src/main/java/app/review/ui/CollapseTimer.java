/*
 * Countdown whose ticks do nothing; when the time runs out it hides the ads of the MainFragment
 * reached through its owner by calling setAdsVisible(false).
 */
package app.review.ui;

import android.os.CountDownTimer;

public class CollapseTimer extends CountDownTimer {
    public final MainFragment.TimerOwner owner;

    public CollapseTimer(MainFragment.TimerOwner timerOwner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = timerOwner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        MainFragment mainFragment = this.owner.fragment;
        boolean isActive = MainFragment.isActive;
        mainFragment.setAdsVisible(false);
    }

}
