/*
 * Adapter owner that only links a ConfigurableAdapter back to the root-list click listener that
 * filled it, exposed through getHolder.
 */
package app.review.ui;

import app.filter.ConfigurableAdapter;

public class RootItemCallback implements ConfigurableAdapter.Owner {

    private final RootItemClickListener outer;

    public RootItemCallback(RootItemClickListener rootItemClickListener) {
        this.outer = rootItemClickListener;
    }

    public RootItemClickListener getHolder() {
        return outer;
    }
}
