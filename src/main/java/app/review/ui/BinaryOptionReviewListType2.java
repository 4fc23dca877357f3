/*
 * Subclasses Jackson's TypeReference so that a JSON array is read into the full generic type
 * List<BinaryOptionReview>.
 */
package app.review.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obvetec.model.template.BinaryOptionReview;

import java.util.List;

public class BinaryOptionReviewListType2 extends TypeReference<List<BinaryOptionReview>> {

    public BinaryOptionReviewListType2(ReviewListFragment2.BinaryOptionLoadTask fragment) {
    }
}
