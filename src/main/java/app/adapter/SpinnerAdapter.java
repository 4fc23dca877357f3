/*
 * Drives a spinner of SavedSettings held in the public items list, which callers fill directly.
 * The drop-down lists every subtitle with an icon beside it. The closed view shows the subtitle of
 * the last enabled entry and remembers that entry's index in selectedIndex.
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

import app.model.SavedSettings;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<SavedSettings> {

	public List<SavedSettings> items = new ArrayList<>();
	
	public LayoutInflater inflater;
	
	public int selectedIndex;

    public SpinnerAdapter(Context context, int resource) {
		super(context, resource);

		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getDropDownView(int position, View v, ViewGroup parent) {
		
		v = inflater.inflate(R.layout.spinner_adapter_view, parent, false);
		
		// The icon is hidden for a disabled entry or a count of -1: an enabled entry with count 3
		// shows it, and an enabled entry with count -1 does not. INVISIBLE keeps the icon's layout
		// space.
		SavedSettings item = (SavedSettings) this.items.get(position);
		
		((TextView) v.findViewById(R.id.spinner_adapter_text_view)).setText(item.subtitle);
		
		((ImageView) v.findViewById(R.id.spinner_adapter_image)).setVisibility(!item.enabled?View.INVISIBLE:item.count==-1?View.INVISIBLE:View.VISIBLE);
		
		return v;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		v = inflater.inflate(R.layout.spinner_button, parent, false);
		
		TextView spinnerButton = (TextView) v.findViewById(R.id.spinner_button_spinner_button);
		
		// The scan keeps the highest enabled index. When no entry is enabled, selectedIndex keeps
		// the value from the previous call, which is 0 at first.
		for (int i = 0; i < this.items.size(); i++){
			if (((SavedSettings) this.items.get(i)).enabled)
				this.selectedIndex = i;
		}
		
		spinnerButton.setText(((SavedSettings)this.items.get(this.selectedIndex)).subtitle);
		
		return v;
	}
}
