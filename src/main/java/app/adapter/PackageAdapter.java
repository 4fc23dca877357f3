/*
 * Shows each package as a numbered row with its title, its price and its color, and marks the
 * active package.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.pForexPackage;

import java.util.List;

public class PackageAdapter extends ArrayAdapter<pForexPackage>
{
    public LayoutInflater inflater;

	public PackageAdapter(Context ctx, List<pForexPackage> items)
    {
		super(ctx, 0, items);
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
    {
		// A fresh row is inflated on every call, so the selected mark and the text color start
		// from the layout each time and nothing carries over from another row.
		View  v    = inflater.inflate(R.layout.list_item_packages, parent, false);
		pForexPackage row  = getItem(position);

		v.setTag(row.getTitle());
		
		TextView txtRow = (TextView) v.findViewById(R.id.txtRow);
		TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
		TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);
		
		if(position == 3)
			txtRow.setTextColor(0xFF646464);
		
		// The row number is the zero-based position, so the first package shows 0.
		txtRow.setText(String.valueOf(position));
		txtRow.setBackgroundColor(row.getColor());

		txtTitle.setText(row.getTitle());
		txtPrice.setText(row.getPrice());

		if(row.isActive())
			v.findViewById(R.id.imgSelected).setVisibility(View.VISIBLE);

		return v;
	}
}
