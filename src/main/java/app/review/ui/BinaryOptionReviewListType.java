package app.review.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obvetec.model.template.BinaryOptionReview;

import java.util.List;

// Jackson type token for a list of binary option reviews.
public class BinaryOptionReviewListType extends TypeReference<List<BinaryOptionReview>> {
	
	/**
	 * Subclassing TypeReference keeps List<BinaryOptionReview> readable by Jackson at run time.
	 * The loader argument is not kept.
	 */
	public BinaryOptionReviewListType(ReviewListFragment.BinaryReviewLoader loader) {
	}
}
