/*
 * Shows correlations in a list whose positions 0 and 1 hold two views supplied by the caller. Each
 * correlation row below them has a checkbox that asks the listener whether to chart that symbol.
 * Correlation rows are offset by 2 into the list in getCount, getItem and getView. The checked
 * state is stored on each TradingToolsCorrelation, so it survives row recycling.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.TradingToolsCorrelation;

import java.util.List;

public class CorrelationAdapter extends BaseAdapter {

	public LayoutInflater inflater;

	public List<TradingToolsCorrelation> correlations;

	public View headerView, footerView;

	public CorrelationListener listener;
	
	public CorrelationAdapter(Context context, List<TradingToolsCorrelation> correlations, View headerView, View footerView, CorrelationListener listener){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.correlations = correlations;
		this.headerView = headerView;
		this.footerView = footerView;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return correlations.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		if (position < 2)
			return null;
		return correlations.get(position - 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// rows 0 and 1 are the two fixed views, the rest are correlations
		return position > 1 ? 2 :position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		
		// The two fixed views are returned as they are, never inflated or recycled.
		if (getItemViewType(position) == 0)
			return headerView;
		if (getItemViewType(position) == 1)
			return footerView;
		
		if (v == null)
			v = inflater.inflate(R.layout.list_item_correlation, parent, false);

		// The correlation is a fraction shown as a rounded percent: 0.857 becomes 86 and displays
		// as "%86".
		final TradingToolsCorrelation correlation = (TradingToolsCorrelation) correlations.get(position - 2);

		((TextView) v.findViewById(R.id.txtSymbol)).setText(correlation.getSymbol2());
		
		((TextView) v.findViewById(R.id.txtCorrelation)).setText("%" + Math.round(correlation.getCorrelation() * 100.0));
		
		CheckBox chart = (CheckBox) v.findViewById(R.id.chkChart);
		
		// The old listener is detached before setChecked. Otherwise, restoring a recycled row's
		// state would fire the previous row's listener and call correlationChartClick for the
		// wrong symbol.
		chart.setOnCheckedChangeListener(null);
		chart.setChecked(correlation.isSelected());		
		chart.setTag(correlation);
		
		chart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TradingToolsCorrelation correlation = (TradingToolsCorrelation) buttonView.getTag();
				// When the listener refuses, the box is forced back to unchecked with its listener
				// detached, so the reset does not re-enter this method. The model's selected flag
				// is then left unchanged.
				if (listener.correlationChartClick(correlation.getSymbol2(), isChecked))
					correlation.setSelected(isChecked);
				else {
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(false);
					buttonView.setOnCheckedChangeListener(this);
				}
			}
		});
				
		return v;
	}
	
	public interface CorrelationListener {
		boolean correlationChartClick(String symbol, boolean enabled);
	}
}
