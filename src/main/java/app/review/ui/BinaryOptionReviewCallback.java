/*
 * Relays a click on a binary-option review row to the list fragment held by the load task. The
 * clicked row is marked checked only when a detail pane exists, and then the review is opened.
 */
package app.review.ui;

import app.adapter.BrokerAdapter;

import com.obvetec.model.template.BinaryOptionReview;

public class BinaryOptionReviewCallback implements BrokerAdapter.ItemClickListener {

    public final ReviewListFragment2.BinaryOptionLoadTask fragment;

    public BinaryOptionReviewCallback(ReviewListFragment2.BinaryOptionLoadTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BinaryOptionReview review, boolean isVideo, int position) {
        // A non-null detailPane means list and detail are shown side by side, so the checked row
        // marks the current selection.
        if (this.fragment.fragment.detailPane != null) {
            this.fragment.listView.setItemChecked(position, true);
        }
        this.fragment.fragment.openReview(review, isVideo);
    }
}
