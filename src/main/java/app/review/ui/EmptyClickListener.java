/*
 * Click handler that does nothing when its view is clicked.
 */
package app.review.ui;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(SignalListFragment signalListFragment) {
    }

    @Override
    public void onClick(View v) {
    }
}
