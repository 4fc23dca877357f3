/*
 * Receives a page of older signals fetched for the footer, saves it to the database and appends
 * the signals whose symbol is selected, then records how far the page reached and resets the
 * footer.
 */
package app.adapter;

import app.database.DatabaseHelper;
import app.session.SignalFetcher;

import com.obvetec.model.SignalModel;

import java.util.List;

public class SignalLoadCallback implements SignalFetcher.SignalsCallback {

    public final SignalAdapter adapter;
    public final List addedSignals;
    public final long oldestTime;

    public SignalLoadCallback(SignalAdapter adapter, List addedSignals, long oldestTime) {
        this.adapter = adapter;
        this.addedSignals = addedSignals;
        this.oldestTime = oldestTime;
    }

    @Override
    public void onSignals(List<SignalModel> signals) {
        // A null list leaves the footer spinning; an empty one means nothing older exists, so the
        // footer is hidden.
        if (signals == null) return;
        if (signals.size() == 0) {
            adapter.setLoadMoreState(false, false);
            return;
        }
        DatabaseHelper.getInstance(adapter.context2).syncSignals(signals);
        for (SignalModel signal : signals) {
            if (adapter.symbols.contains(signal.getSymbol())) {
                addedSignals.add(signal);
                adapter.signals.add(signal);
            }
        }
        adapter.notifyDataSetChanged();
        // Only the non-negative oldestTime of type ALL stores the last fetched signal's time as
        // the next lower bound.
        if (oldestTime >= 0) {
            adapter.prefs2.edit().putLong(adapter.category + "_oldestTime",
                    signals.get(signals.size() - 1).getSignalTime()).apply();
        }
        adapter.setLoadMoreState(false, true);
    }
}
