/*
 * Jackson TypeReference that keeps List<BrokerReview> as the target type when a JSON array of
 * broker reviews is read.
 */
package app.review.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obvetec.model.template.BrokerReview;

import java.util.List;

public class BrokerReviewListTypeForFragment extends TypeReference<List<BrokerReview>> {

    public BrokerReviewListTypeForFragment(ReviewListFragment.BrokerReviewLoader fragment) {
    }
}
