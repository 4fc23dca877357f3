/*
 * Lists pattern groups as navigation rows, each labelled by the string resource whose name is the
 * group's id, with the arrow image flipped to point left on right-to-left layouts.
 */
package app.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.PatternGroup;

import java.util.ArrayList;
import java.util.List;

public class PatternGroupAdapter extends BaseAdapter {

  public Context context;
  public LayoutInflater inflater;
  /**
   * Starts empty; callers fill this list and must call notifyDataSetChanged for rows to appear.
   */
  public List<PatternGroup> groups;
  public boolean rightToLeft;

  public PatternGroupAdapter(Context context) {
    // Read once, so the arrow direction is fixed for the adapter's lifetime.
    this.rightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left);
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.groups = new ArrayList<>();
  }

  @Override
  public int getCount() {
    return groups.size();
  }

  @Override
  public Object getItem(int position) {
    return groups.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Inflates a fresh row on every call instead of reusing convertView.
    View view = inflater.inflate(R.layout.filter_adapter, parent, false);
    TextView text = (TextView) view.findViewById(R.id.filter_text);
    // Each groupId must be the name of a string resource in the com.obvetec package.
    // Otherwise the lookup yields 0 and getString throws.
    text.setText(context.getResources().getString(context.getResources().getIdentifier(groups.get(position).getGroupId(), "string", "com.obvetec")));
    if (rightToLeft) {
      ImageView arrow = view.findViewById(R.id.imgArrow);
      arrow.setImageResource(R.drawable.left);
    }
    return view;
  }
}
