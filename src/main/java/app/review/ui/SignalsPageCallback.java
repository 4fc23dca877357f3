/*
 * Handles a signal batch for one pager page, found by its pagerItem tag. It hides the loader,
 * updates the adapter's load-more state, and shows try-again, a toast or the category instructions
 * depending on the result. A non-empty list on the ALL page saves its last signal's time under the
 * tag plus _oldestTime. The list is then synced to the database and the adapter reloaded on the UI
 * thread.
 */
package app.review.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.SignalAdapter;
import app.database.DatabaseHelper;
import app.session.SignalFetcher;

import com.obvetec.R;
import com.obvetec.model.SignalModel;

import java.util.List;

public class SignalsPageCallback implements SignalFetcher.SignalsCallback {
    public final int position;
    public final SignalListFragment.SignalPagerAdapter owner;
    public final String tag;

    public SignalsPageCallback(SignalListFragment.SignalPagerAdapter owner, int position, String tag) {
        this.owner = owner;
        this.position = position;
        this.tag = tag;
    }

    @Override
    public void onSignals(final List<SignalModel> list) {
        if (owner.fragment.getActivity() == null) return;
        final ListView resultsList = owner.getListView(position);
        // A null list view ends handling before any page views are looked up.
        if (resultsList == null) return;
        View pageView = owner.fragment.rootView.findViewWithTag("pagerItem" + position);
        View tryAgainCont = pageView.findViewById(R.id.layTryAgain);
        View instructions = pageView.findViewById(R.id.txtSelectCats);
        View loader = pageView.findViewById(R.id.layLoading);
        // The second load-more argument passed below is true only for a non-empty list.
        loader.setVisibility(View.GONE);
        ((SignalAdapter) resultsList.getAdapter()).setLoadMoreState(false, !(list == null || list.size() <= 0));

        // A null list is a failed fetch: an empty page offers try-again, a filled page only shows
        // a toast, and nothing is saved or synced.
        if (list == null) {
            if (resultsList.getCount() == 0)
                tryAgainCont.setVisibility(View.VISIBLE);
            else
            if (owner.fragment.getActivity() != null)
                Toast
                        .makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.msgNoInternet), Toast.LENGTH_SHORT)
                        .show();
            return;
        }

        // An empty result on an empty page shows the select-categories text.
        if (list.size() == 0)
            if (resultsList.getCount() == 0)
                instructions.setVisibility(View.VISIBLE);

        // remember the time of the oldest signal loaded on the "ALL" page
        if (owner.fragment.pageSymbols.get(position).equals("ALL") && list.size() > 0)
            owner
                    .fragment
                    .prefs
                    .edit()
                    .putLong(tag + "_oldestTime", list
                            .get(list.size() - 1)
                            .getSignalTime())
                    .apply();
        // The sync runs before the reload is posted, and the activity is checked again after it.
        DatabaseHelper.getInstance(owner.fragment.getActivity()).syncSignals(list);
        if (owner.fragment.getActivity() == null) return;
        owner.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((SignalAdapter) resultsList.getAdapter()).reloadSignals();
            }
        });
    }
}
