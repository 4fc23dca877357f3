/*
 * Shows ListItemDetail entries as title and value pairs in a single layout, in list order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.ListItemDetail;

import java.util.ArrayList;

public class ListDetailAdapter extends BaseAdapter
{
    public LayoutInflater inflater;

    public ArrayList<ListItemDetail> items;

    public ListDetailAdapter(Context ctx, ArrayList<ListItemDetail> list)
    {
        items = list;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View v = view;

        // A recycled view is reused as it is; both texts are set on every call, so no value from
        // an earlier row remains.
        if (v == null)
            v = inflater.inflate(R.layout.list_item_detail, parent, false);

        ((TextView) v.findViewById(R.id.txtTitle)).setText(items.get(position).getTitle());
        ((TextView) v.findViewById(R.id.txtValue)).setText(items.get(position).getValue());

        return v;
    }

}
