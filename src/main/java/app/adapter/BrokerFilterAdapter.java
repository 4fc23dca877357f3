/*
 * Supplies broker names to a filterable list, holding every broker in allBrokers and the current
 * matches in filteredBrokers. The filter object builds a fresh match list in performFiltering,
 * which Android's Filter runs off the UI thread. publishResults then swaps that list in, sets the
 * filtering flag and notifies observers. getCount and getView read from whichever list applies.
 * Callers fill allBrokers directly before any filtering.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.Broker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrokerFilterAdapter extends ArrayAdapter<Broker> {

    public BrokerFilterAdapter(Context context) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
    }

    public List<Broker> allBrokers = new ArrayList<>();
    public List<Broker> filteredBrokers = new ArrayList<>();

    public LayoutInflater inflater;

    public boolean filtering;

    @Override
    public int getCount() {
        // While filtering is true, the count follows the match list even when it is empty, so a
        // query with no matches shows no rows.
        return filtering ? filteredBrokers.size() : allBrokers.size();
    }

    @Override
    public android.widget.Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            // A null constraint throws here.
            FilterResults oReturn = new FilterResults();
            ArrayList<Broker> filteredBrokers = new ArrayList<>();
            // An empty constraint skips the loop, which gives an empty result with count 0.
            // Otherwise every broker whose name contains the typed text, ignoring case, is kept in
            // the original order.
            if (constraint.toString().length() > 0 && allBrokers != null) {
                for (Broker broker : allBrokers) {

                    // Pattern.quote makes characters such as '.' or '(' in the typed text match
                    // literally, so "fx." matches only the text "fx." and not "fx" followed by any
                    // character. The pattern is compiled again for each broker.
                    Matcher matcher =
                            Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE)
                                    .matcher(broker.getBrokerName());

                    if (matcher.find()) {
                        filteredBrokers.add(broker);
                    }
                }
            }

            oReturn.values = filteredBrokers;
            oReturn.count = filteredBrokers.size();
            return oReturn;

        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {

            // The list built in performFiltering replaces the field, so allBrokers is never
            // modified.
            // An empty constraint clears filtering.
            filtering = constraint.length() > 0;
            BrokerFilterAdapter.this.filteredBrokers = (ArrayList<Broker>) results.values;
            BrokerFilterAdapter.this.notifyDataSetChanged();

        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A new row is inflated on every call, and the recycled view passed in is ignored.
        v = this.inflater.inflate(R.layout.broker_filter_adapter_layout, null);

        // Reads from the match list when it has entries and from the full list otherwise. position
        // indexes whichever list was chosen, so it must stay below that list's size.
        Broker broker = filteredBrokers.size() > 0 ? filteredBrokers.get(position) : allBrokers.get(position);

        ((TextView) v.findViewById(R.id.broker_filter_adapter_value)).setText(broker.getBrokerName());

        return v;
    }
}
