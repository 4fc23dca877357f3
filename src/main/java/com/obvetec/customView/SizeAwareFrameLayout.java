/*
 * A FrameLayout that turns large size changes into collapse or expand calls: onSizeChanged
 * compares each dimension's change with the actionbarMax dimension and, when the height alone
 * shrinks or grows past it, drives the listener's fragment and its activity. Nothing happens until
 * a listener is set, and that listener must be a MainFragment.LayoutListener whose fragment sits
 * in a MainActivity, since both are cast.
 */
package com.obvetec.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.review.ui.CollapseTimer;
import app.review.ui.MainFragment;

import com.obvetec.R;
import com.obvetec.activity.MainActivity;

import java.util.EnumSet;

public class SizeAwareFrameLayout extends FrameLayout {
    public static enum SizeChange {HEIGHT_INCREASED, HEIGHT_DECREASED, WIDTH_INCREASED, WIDTH_DECREASED}

    public SizeAwareFrameLayout(Context context, AttributeSet attrs) {super(context, attrs);}
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Has no methods; it only types the object given to setOnLayoutSizeChangedListener, which
     * onSizeChanged casts to MainFragment.LayoutListener.
     */
    public interface LayoutSizeListener {}
    public LayoutSizeListener layoutSizeListener;
    @Override
    public void onSizeChanged(int w,
                                 int h,
                                 int old_w,
                                 int old_h) {
        super.onSizeChanged(w, h, old_w, old_h);
        if (null != layoutSizeListener) {
            EnumSet<SizeChange> sizeChanges = EnumSet.noneOf(SizeChange.class);
            // A change must exceed the threshold strictly, and else-if keeps at most one flag per
            // dimension; e.g. with a 100-pixel threshold, height 1000 to 600 adds
            // HEIGHT_DECREASED, while 1000 to 900 adds nothing.
            if (old_h - h > getResources().getDimensionPixelSize(R.dimen.actionbarMax)) sizeChanges.add(SizeChange.HEIGHT_DECREASED);
            else if(h-old_h > getResources().getDimensionPixelSize(R.dimen.actionbarMax)) sizeChanges.add(SizeChange.HEIGHT_INCREASED);
            if (old_w - w > getResources().getDimensionPixelSize(R.dimen.actionbarMax)) sizeChanges.add(SizeChange.WIDTH_DECREASED);
            else if(w-old_w > getResources().getDimensionPixelSize(R.dimen.actionbarMax)) sizeChanges.add(SizeChange.WIDTH_INCREASED);
            if (!sizeChanges.isEmpty()) {
                MainFragment.LayoutListener listener = (MainFragment.LayoutListener) layoutSizeListener;
                // Only pure height changes matter; width changes (e.g. rotation) are ignored
                if (sizeChanges.contains(SizeChange.HEIGHT_DECREASED) && !sizeChanges.contains(SizeChange.WIDTH_INCREASED) && !sizeChanges.contains(SizeChange.WIDTH_DECREASED)) {
                    // Shrinking starts a CollapseTimer with the listener and marks the activity
                    // collapsed; growing expands the fragment and clears that mark.
                    new CollapseTimer(listener, 10L, 20L).start();
                    ((MainActivity) listener.getFragment().getActivity()).setCollapsed(true);
                } else if (sizeChanges.contains(SizeChange.HEIGHT_INCREASED) && !sizeChanges.contains(SizeChange.WIDTH_INCREASED) && !sizeChanges.contains(SizeChange.WIDTH_DECREASED)) {
                    listener.getFragment().expand(true);
                    ((MainActivity) listener.getFragment().getActivity()).setCollapsed(false);
                }
            }
        }
    }

    public void setOnLayoutSizeChangedListener(
            LayoutSizeListener listener) {
        layoutSizeListener = listener;
    }
}
