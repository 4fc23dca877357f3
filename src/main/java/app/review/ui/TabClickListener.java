/*
 * On click, hides the fragment's try-again layout, gives the pager a fresh adapter and moves it to
 * the page index captured when the listener was created.
 */
package app.review.ui;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    public final SignalListFragment.SignalPagerAdapter holder;
    public final int position;

    public TabClickListener(SignalListFragment.SignalPagerAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        SignalListFragment.SignalPagerAdapter holder = this.holder;
        int position = this.position;
        holder.fragment.tryAgainLayout.setVisibility(View.GONE);
        holder.fragment.viewPager.setAdapter(holder.fragment.new SignalPagerAdapter());
        // The position is set after the new adapter is installed, so it applies to that adapter
        // rather than the one it replaced.
        holder.fragment.viewPager.setCurrentItem(position);
    }
}
