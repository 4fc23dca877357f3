/*
 * Spinner adapter over SessionInfo entries: the closed spinner shows the token of the logged-in
 * entry, and the drop-down lists every token with an icon on the logged-in ones.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.SessionInfo;

import com.obvetec.R;

import java.util.List;

public class SelectableSpinnerAdapter extends ArrayAdapter<SessionInfo>
{
    public LayoutInflater  inflater;
    /**
     * Must be assigned before the spinner asks for a count, because the super constructor gets no
     * data and getCount reads this list.
     */
    public List<SessionInfo> items;
    public int               selectedIndex;

    public SelectableSpinnerAdapter(Context ctx)
    {
        super(ctx, R.layout.spinner_adapter_view);
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent)
    {
        View v = inflater.inflate(R.layout.spinner_adapter_view, parent, false);
        SessionInfo details = items.get(position);

        ((TextView) v.findViewById(R.id.spinner_adapter_text_view)).setText(details.token);
        ImageView userLevel = (ImageView) v.findViewById(R.id.spinner_adapter_image);

        if(details.loggedIn)
            userLevel.setVisibility(View.VISIBLE);
        else
            userLevel.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View v = inflater.inflate(R.layout.spinner_button, parent, false);

        TextView txtCurrentUser = (TextView) v.findViewById(R.id.spinner_button_spinner_button);

        // Picks the last logged-in entry: flags false, true, true give index 2. With none logged
        // in, selectedIndex keeps its previous value, which starts at 0.
        for(int index = 0; index < items.size(); index++)
            if(items.get(index).loggedIn)
                selectedIndex = index;

        txtCurrentUser.setText(items.get(selectedIndex).token);

        return v;
    }
}
