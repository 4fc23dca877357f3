/*
 * Handles a broker action from BrokerReviewAdapter for the list fragment behind a load task. When
 * a detail pane is present, the row at the given position is checked first, and then the review is
 * opened.
 */
package app.review.ui;

import app.adapter.BrokerReviewAdapter;

import com.obvetec.model.template.BrokerReview;

public class BrokerReviewSelectionCallback implements BrokerReviewAdapter.BrokerClickListener {

    public final ReviewListFragment2.BrokerLoadTask fragment;

    public BrokerReviewSelectionCallback(ReviewListFragment2.BrokerLoadTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBrokerAction(BrokerReview review, boolean hasVideo, int position) {
        // Without a detail pane the row is not checked and the review still opens.
        if (this.fragment.fragment.detailPane != null) {
            this.fragment.listView.setItemChecked(position, true);
        }
        this.fragment.fragment.openReview(review, hasVideo);
    }
}
