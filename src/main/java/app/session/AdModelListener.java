package app.session;

import com.obvetec.model.Ad;

/**
 * Receives the banner requested for one position; ad is null when there is none.
 */
public interface AdModelListener {
    void onAdReceived(Ad ad);
}
