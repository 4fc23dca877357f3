/*
 * Binds one checkbox per symbol and edits the page's selected-symbol list as boxes change.
 * Checking a symbol adds it, deletes that section's cached Signal rows and reports it; unchecking
 * removes and reports it, except for the last selected symbol, whose box is set back to checked.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.database.DatabaseHelper;
import app.review.ui.SignalListFragment;

import com.obvetec.R;

import java.util.List;

/**
 * Check list for the symbol filter. Changes go to selectedSymbols, which is the fragment's static
 * symbol list for the page, and are reported to the listener so the pages can refresh.
 */
public class SymbolFilterAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    public final List<String> symbols, selectedSymbols;
    public final OnSymbolCheckedListener listener;

    public interface OnSymbolCheckedListener {
        void onSymbolAdded(String symbol);

        void onSymbolRemoved(String symbol);
    }

    public SymbolFilterAdapter(Context context, List<String> symbols, List<String> selectedSymbols, OnSymbolCheckedListener listener) {
        inflater = LayoutInflater.from(context);
        this.selectedSymbols = selectedSymbols;
        this.listener = listener;
        this.symbols = symbols;
    }

    @Override
    public int getCount() {
        return symbols.size();
    }

    @Override
    public Object getItem(int position) {
        return symbols.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.symbol_filter, parent, false);
        }
        CheckBox checkBox = view.findViewById(R.id.chkSymbol);
        // The listener is removed before setChecked so rebinding a recycled row does not fire the
        // previous binding's listener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(symbols.get(position));
        checkBox.setChecked(selectedSymbols.contains(symbols.get(position)));
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The symbol comes from the box's text, which each bind sets to this row's symbol.
                String symbol = compoundButton.getText().toString();
                Context context = compoundButton.getContext();
                // Technical analysis and trading signals keep separate selections; the page hands
                // in its own static list.
                List<String> selected = selectedSymbols;
                boolean accepted;
                // Only unchecking the last selected symbol is refused.
                if (selected.size() == 1 && !checked) {
                    // at least one symbol has to stay selected
                    Toast.makeText(context, context.getString(R.string.alertMinSymbolText), Toast.LENGTH_SHORT).show();
                    accepted = false;
                } else {
                    if (checked) {
                        selected.add(symbol);
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                        // The section is chosen by object identity: the technical list means
                        // TechnicalAnalysis, any other list TradingSignal.
                        String section = selected == SignalListFragment.symbolsFilterTechnical
                                ? "TechnicalAnalysis" : "TradingSignal";
                        // Every cached Signal row of that section is deleted before the listener
                        // is told of the new symbol.
                        databaseHelper.database.delete("Signal", "category='" + section + "'", null);
                        listener.onSymbolAdded(symbol);
                    } else {
                        selected.remove(symbol);
                        listener.onSymbolRemoved(symbol);
                    }
                    accepted = true;
                }
                if (!accepted) {
                    // revert the checkbox without notifying this listener again
                    compoundButton.setOnCheckedChangeListener(null);
                    // A refused change is always an uncheck, so the box goes back to checked;
                    // detaching first keeps this from re-entering the listener, and the same
                    // listener is then attached again.
                    compoundButton.setChecked(true);
                    compoundButton.setOnCheckedChangeListener(this);
                }
            }
        });
        return view;
    }
}
