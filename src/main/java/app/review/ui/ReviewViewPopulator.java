/*
 * Runnable that appends each view in tableViews to tablesLayout in list order, then makes
 * tablesLayout visible.
 */
package app.review.ui;

import android.view.View;

public class ReviewViewPopulator implements Runnable {

    public final DetailFragment fragment;

    public ReviewViewPopulator(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        for (View v : this.fragment.tableViews) {
            this.fragment.tablesLayout.addView(v);
        }
        // Visibility changes only after every table is added, so the layout is shown already
        // complete.
        this.fragment.tablesLayout.setVisibility(View.VISIBLE);
    }
}
