/*
 * Lists exchange rates, one row per Rate, showing the target currency's code, name and rate value,
 * plus a flag image loaded from the app's assets. The reversed field changes the row wording, and
 * taps on a flag are passed to the listener as the row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.currencyConverter.Rate;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RateAdapter extends BaseAdapter {
    public List<Rate> rates;
    public LayoutInflater inflater;
    /**
     * The flag click handler calls this without a null check, so it must be set before a flag is
     * tapped.
     */
    public RateFlagClickListener listener;
    /**
     * When true, rows read "From" and show the code with a "1 " prefix, for example "1 EUR"; when
     * false, they read "To" and "EUR". It is read only in getView, so a change shows once the rows
     * are redrawn.
     */
    public boolean reversed;
    public RateAdapter(Context context,List<Rate> rates){
        this.rates=rates;
        inflater=LayoutInflater.from(context);
        reversed=false;
    }
    
    @Override
    public int getCount() {
        return rates.size();
    }

    @Override
    public Object getItem(int i) {
        return rates.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view.
        view=inflater.inflate(R.layout.rate_list_item,viewGroup,false);
        Rate rate=rates.get(i);
        ((TextView)view.findViewById(R.id.txtCurrency)).setText(new StringBuilder(reversed?"1 ":"").append(rate.getTo().getCurrency()).toString());
        ((TextView)view.findViewById(R.id.txtCurName)).setText(rate.getTo().getName());
        ((TextView)view.findViewById(R.id.txtRate)).setText(String.valueOf(rate.getValue()));
        ((TextView)view.findViewById(R.id.lblTo)).setText(reversed?"From":"To");

        // The flag file is named after the currency code inside the assets folder currency_flags.
        // The generic flag drawable shows until it loads.
        RequestCreator request = Picasso.get().load(new StringBuilder("file:///android_asset/currency_flags/").append(rate.getTo().getCurrency()).append(".png").toString());
        request.placeholder(R.drawable.flag);
        request.into((ImageView) view.findViewById(R.id.imgFlag),null);

        // The position captured here is the one reported, so the listener can index into rates
        // with it.
        view.findViewById(R.id.imgFlag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFlagClick(i);
            }
        });
        return view;
    }

    public static interface RateFlagClickListener{
        void onFlagClick(int position);
    }
}
