/*
 * Passes each review click from BinaryOptionReviewAdapter, together with its open flag, to
 * onReviewSelected on the loader's fragment.
 */
package app.review.ui;

import app.adapter.BinaryOptionReviewAdapter;
import com.obvetec.model.template.BinaryOptionReview;

public class ReviewSelectionForwarder implements BinaryOptionReviewAdapter.BinaryOptionReviewClickListener {
	public final ReviewListFragment.BinaryReviewLoader owner;
	
	public ReviewSelectionForwarder(ReviewListFragment.BinaryReviewLoader owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReviewClick(BinaryOptionReview review, boolean open) {
		owner.fragment.onReviewSelected(review, open);
	}
}
