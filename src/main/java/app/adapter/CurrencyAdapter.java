/*
 * Lists currencies with a code label and a flag image, in both the closed view and the drop-down.
 * Rows come from the currencies list the adapter holds rather than from ArrayAdapter's own
 * storage, so getCount, getItem and getView all read that list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.currencyConverter.Currency;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CurrencyAdapter extends ArrayAdapter {

	public List<Currency> currencies;
	
	public LayoutInflater inflater;
	
	public CurrencyAdapter(Context context, List<Currency> currencies) {
		super(context, R.layout.currency_list_item);
		this.currencies = currencies;
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return currencies == null ? 0 : currencies.size();
	}

	@Override
	public Object getItem(int position) {
        return currencies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		
		// A fresh row is inflated on every call, and the recycled view is not reused.
		v = inflater.inflate(R.layout.currency_list_item, parent, false);
		
		Currency currency = (Currency) currencies.get(position);
		
		((TextView) v.findViewById(R.id.txtCurrency)).setText(currency.getCurrency());
        // The flag is loaded from the app's assets by currency code, so the code USD loads
        // currency_flags/USD.png. The flag drawable shows while it loads.
        RequestCreator imageRequest = Picasso.get().load("file:///android_asset/currency_flags/" + currency.getCurrency() + ".png");
        imageRequest.placeholder(R.drawable.flag);
        imageRequest.into((ImageView) v.findViewById(R.id.imgFlag), null);
		
		return v;
	}

	@Override
	public View getDropDownView(int position, View v, ViewGroup parent) {
		// Drop-down rows use the same layout and binding as the closed view.
		return getView(position, v, parent);
	}

}
