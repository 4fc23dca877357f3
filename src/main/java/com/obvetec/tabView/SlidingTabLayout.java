/*
 * Builds one tab per page of a ViewPager's adapter inside a TabIndicatorView strip, which is this
 * scroll view's only child, and keeps the strip and the scroll position in step with the pager.
 * setViewPager does the wiring: it clears old tabs, registers a page-change listener, then creates
 * tabs titled by getPageTitle whose clicks jump to their page. While the pager moves,
 * onPageScrolled feeds the strip the current position and fractional offset so the indicator
 * slides between tabs; onPageSelected moves it directly only when the pager is idle.
 * tabViewLayoutId, tabViewTextViewId and wrapFirstItem are read only while tabs are built, so they
 * must be set before setViewPager.
 */
package com.obvetec.tabView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.tab.TabIndicatorView;

/**
 * A row of tabs above a ViewPager: one tab per page, titled from the adapter, drawn on a
 * TabIndicatorView strip that follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
    }

    /**
     * When nonzero, each tab is inflated from this layout and its title goes into the TextView
     * with id tabViewTextViewId; zero gives a bare TextView per tab.
     */
    public int tabViewLayoutId;
    public int tabViewTextViewId;
    public ViewPager viewPager;
    /**
     * When true, the first tab takes its content width and the other tabs share the remaining
     * width equally.
     */
    public boolean wrapFirstItem;
    public final TabIndicatorView tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Fill-viewport lets the weighted tabs stretch across the full width when they fit; the scroll
     * bar is hidden because scrolling follows the pager rather than the user.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabIndicatorView(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The colours go straight into the strip's default colorizer, and invalidate redraws the strip
     * with them.
     */
    public void setDividerColors(int... colors) {
        tabStrip.defaultColorizer.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setIndColor(int color) {
        tabStrip.indicatorColor = color;
        tabStrip.invalidate();
    }

    public void setBackColor(int color) {
        tabStrip.setBackgroundColor(color);
    }

    public void setWrapFirstItem(boolean wrapFirstItem) {
        this.wrapFirstItem = wrapFirstItem;
    }

    /**
     * Old tabs are removed first, so calling this again rebuilds the row; a null pager leaves the
     * row empty.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last state reported by onPageScrollStateChanged; it starts at 0, the value of
            // SCROLL_STATE_IDLE.
            int scrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Skips positions the strip has no tab for, such as a page reported before the tab
                // loop below has run.
                if (position >= tabStrip.getChildCount()) {
                    return;
                }
                tabStrip.selectedPosition = position;
                tabStrip.positionOffset = positionOffset;
                tabStrip.invalidate();
                View tab = tabStrip.getChildAt(position);
                // The scroll offset is the same fraction of the current tab's width: at position 2
                // with offset 0.5 and a 200 px wide tab, the view scrolls to tab 2's left edge
                // plus 100 px.
                scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
            }

            @Override
            public void onPageSelected(int position) {
                // During a drag or settle onPageScrolled already moves the indicator, so only a
                // selection made while idle is applied here; the selected state below is updated
                // in every case.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    tabStrip.selectedPosition = position;
                    tabStrip.positionOffset = 0f;
                    tabStrip.invalidate();
                    scrollToTab(position, 0);
                }
                // Marks exactly one tab selected so state-based backgrounds and text colours
                // highlight the current page.
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    tabStrip.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the count is zero, so the loop never dereferences the null adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView;
            TextView title;
            if (tabViewLayoutId != 0) {
                // Inflated with the strip as parent only for its layout params; addView below
                // attaches it.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                title = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                tabView = title;
            }
            title.setText(adapter.getPageTitle(i));
            // Width 0 with weight 1 splits the row evenly among the tabs; a wrapped first tab gets
            // weight 0 and keeps its own width.
            boolean wrap = wrapFirstItem && i == 0;
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(wrap ? LayoutParams.WRAP_CONTENT : 0,
                    LayoutParams.MATCH_PARENT, wrap ? 0f : 1f));
            final int position = i;
            // position is a per-iteration final copy, so each tab's click opens its own page.
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
        // Clamped to 0..count-1 so the indicator never points past the last tab; with no pages it
        // is 0.
        tabStrip.selectedPosition = Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Brings the current page's tab into view each time the layout is attached.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab's left edge plus offset sits at this view's left edge; a missing tab
     * leaves the scroll position as it is, and HorizontalScrollView clamps values outside its
     * range.
     */
    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + offset, 0);
        }
    }
}
