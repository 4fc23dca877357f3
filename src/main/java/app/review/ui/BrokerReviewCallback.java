/*
 * Forwards a broker review click from BrokerReviewAdapter2 to the fragment held by the loader,
 * passing the review and its video flag unchanged. No list row is checked here.
 */
package app.review.ui;

import app.adapter.BrokerReviewAdapter2;

import com.obvetec.model.template.BrokerReview;

public class BrokerReviewCallback implements BrokerReviewAdapter2.BrokerReviewClickListener {

    public final ReviewListFragment.BrokerReviewLoader fragment;

    public BrokerReviewCallback(ReviewListFragment.BrokerReviewLoader fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReviewClick(BrokerReview review, boolean hasVideo) {
        fragment.fragment.onReviewSelected(review, hasVideo);
    }
}
