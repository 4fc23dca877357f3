/*
 * Feeds payment methods to a spinner. The closed view shows each method's name and logo; the
 * drop-down also shows the method's minimum amount and highlights it when that minimum exceeds the
 * amount given at construction. Both views inflate a new layout on every call and choose the logo
 * the same way, by exact name.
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
import com.obvetec.model.PaymentMethodMinValue;

import java.util.List;

public class PaymentMethodAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<PaymentMethodMinValue> paymentMethods;
    /**
     * Compared against each method's minimum in the drop-down. It is set only in the constructor.
     */
    public double amount;

    public PaymentMethodAdapter(Context context, List<PaymentMethodMinValue> paymentMethods,double amount) {
        inflater = LayoutInflater.from(context);
        this.paymentMethods = paymentMethods;
    this.amount=amount;
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // The passed-in view is ignored and a new row is inflated each time, so nothing carries
        // over from an earlier item.
        view = inflater.inflate(R.layout.spinner_item_payment_method_dr, parent, false);
        TextView method = (TextView) view.findViewById(R.id.payment_method_name);

        PaymentMethodMinValue value = paymentMethods.get(position);
        TextView minValue=(TextView)view.findViewById(R.id.txtMin);
        minValue.setText(new StringBuilder("$").append(String.valueOf(value.getMinValue())).toString());
        // A minimum above the amount is drawn in opaque red (ARGB 0xFFCC0000). With an amount of
        // 50, a minimum of 100 turns red; a minimum equal to 50 keeps the default color.
        if(value.getMinValue()>amount){
            minValue.setTextColor(0xFFCC0000);
        }
        ImageView logo = (ImageView) view.findViewById(R.id.imgLogo);
        // Names must match exactly, case included. Any other name leaves the layout's own image,
        // and a null name throws from the string switch.
        switch (value.getName()){
            case "Paypal":
                logo.setImageResource(R.drawable.paypal);
                break;
            case "Skrill":
                logo.setImageResource(R.drawable.skrill);
                break;
            case "Neteller":
                logo.setImageResource(R.drawable.neteller);
                break;
            case "WebMoney":
                logo.setImageResource(R.drawable.webmoney);
                break;
            case "BankWire":
                logo.setImageResource(R.drawable.bank_wired);
                break;
            case "BankTransfer":
                logo.setImageResource(R.drawable.bank_transfer);
                break;
        }
        method.setText(value.getName());
        return view;
    }

    @Override
    public Object getItem(int position) {
        return paymentMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The closed spinner view shows the same name and logo without the minimum, and is also
        // freshly inflated on every call.
        view = inflater.inflate(R.layout.spinner_item_payment_method, parent, false);
        TextView method = (TextView) view.findViewById(R.id.payment_method_name);

        PaymentMethodMinValue value = paymentMethods.get(position);
        ImageView logo = (ImageView) view.findViewById(R.id.imgLogo);
        switch (value.getName()){
            case "Paypal":
                logo.setImageResource(R.drawable.paypal);
                break;
            case "Skrill":
                logo.setImageResource(R.drawable.skrill);
                break;
            case "Neteller":
                logo.setImageResource(R.drawable.neteller);
                break;
            case "WebMoney":
                logo.setImageResource(R.drawable.webmoney);
                break;
            case "BankWire":
                logo.setImageResource(R.drawable.bank_wired);
                break;
            case "BankTransfer":
                logo.setImageResource(R.drawable.bank_transfer);
                break;
        }
        method.setText(value.getName());
        return view;
    }
}
