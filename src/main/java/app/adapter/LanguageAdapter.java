package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.UserRecord;

import com.obvetec.R;

import java.util.List;

/**
 * Resource 0 goes to the superclass because getView inflates its own layout.
 */
public class LanguageAdapter extends ArrayAdapter<UserRecord>
{
    public LayoutInflater inflater;

    public LanguageAdapter(Context context, List<UserRecord> users)
    {
        super(context, 0, users);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        UserRecord user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
            convertView = inflater.inflate(R.layout.languages_adapter_layout, parent, false);

        // Lookup view for data population
        TextView txtUser = (TextView) convertView.findViewById(R.id.language_name);
        // Populate the data into the template view using the data object
        txtUser.setText(user.name);

        ImageView active = ((ImageView) convertView.findViewById(R.id.language_is_selected));
        // A reused view may come from a selected row, so both states must be set.
        if(user.remember)
            active.setVisibility(View.VISIBLE);
        else
            active.setVisibility(View.INVISIBLE);

        // Return the completed view to render on screen
        return convertView;
    }
}
