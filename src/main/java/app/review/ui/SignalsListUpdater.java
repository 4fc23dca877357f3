/*
 * Receives refreshed signals for a pull-to-refresh page. On the UI thread it reloads the list's
 * SignalAdapter, or shows a no-internet toast when the list is null, then stops the refresh
 * indicator. It reaches the fragment through pageHolder.adapter.fragment and does nothing once
 * that fragment has no activity.
 */
package app.review.ui;

import android.widget.ListView;
import android.widget.Toast;

import app.adapter.SignalAdapter;
import app.session.SignalFetcher;

import com.obvetec.R;
import com.obvetec.model.SignalModel;

import java.util.List;

public class SignalsListUpdater implements SignalFetcher.SignalsCallback {
    public final PageRefreshListener pageHolder;
    public final ListView listView;

    public SignalsListUpdater(PageRefreshListener pageHolder, ListView listView) {
        this.pageHolder = pageHolder;
        this.listView = listView;
    }

    @Override
    public void onSignals(final List<SignalModel> signals) {
        if (pageHolder.adapter.fragment.getActivity() == null) return;
        pageHolder.adapter.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty but non-null list still triggers a reload.
                if (signals != null)
                    ((SignalAdapter) listView.getAdapter()).reloadSignals();
                else
                    Toast.makeText(pageHolder.adapter.fragment.getActivity(), pageHolder.adapter.fragment.getResources().getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
                pageHolder.layout.setRefreshing(false);
            }
        });
    }
}
