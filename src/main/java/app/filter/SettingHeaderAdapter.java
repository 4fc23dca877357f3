/*
 * Lists one header row per FilterType constant, in declaration order, labelling each from a fixed
 * string resource and pointing the arrow left on right-to-left layouts.
 */
package app.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.FilterType;

import com.obvetec.R;

public class SettingHeaderAdapter extends BaseAdapter {

  public Context context;
  public LayoutInflater inflater;
  public boolean rightToLeft;

  public SettingHeaderAdapter(Context context) {
    this.rightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left);
    this.inflater = LayoutInflater.from(context);
    this.context = context;
  }

  @Override
  public int getCount() {
    // Row count and order follow the FilterType constants, so a row's position equals its
    // constant's ordinal.
    return FilterType.values().length;
  }

  @Override
  public Object getItem(int position) {
    return FilterType.values()[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = inflater.inflate(R.layout.filter_adapter, parent, false);
    TextView text = (TextView) view.findViewById(R.id.filter_text);
    // Every FilterType constant needs a case in the switch below; a constant without one keeps id
    // 0, and getString then throws a not-found exception.
    int id = 0;
    switch(FilterType.values()[position]) {
      case ADVANCED:
        id = R.string.SettingHeadAdvanced;
        break;
      case EC:
        id = R.string.SettingHeadEC;
        break;
      case TECHNICAL:
        id = R.string.SettingHeadTechnical;
        break;
      case TRADING:
        id = R.string.SettingHeadTrading;
        break;
      case TIMEFRAME:
        id = R.string.SettingHeadTF;
        break;
      case SYMBOL:
        id = R.string.SettingHeadSymbol;
        // Adding a FilterType constant adds a row automatically, but its label only comes from a
        // case added here.
        break;
    }
    text.setText(context.getString(id));
    if (rightToLeft) {
      ImageView arrow = (ImageView) view.findViewById(R.id.imgArrow);
      arrow.setImageResource(R.drawable.left);
    }
    return view;
  }
}
