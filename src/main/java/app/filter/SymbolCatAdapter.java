/*
 * Lists the symbol categories passed in at construction, labelling each with the string resource
 * named by its category id, and pointing the arrow left on right-to-left layouts.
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
import com.obvetec.model.SymbolCat;

public class SymbolCatAdapter extends BaseAdapter {

  public Context context;
  /**
   * Fixed at construction; the adapter has no way to replace the array.
   */
  public SymbolCat[] symbolCats;
  public LayoutInflater inflater;
  public boolean rightToLeft;

  public SymbolCatAdapter(Context context, SymbolCat[] symbolCats) {
    this.rightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left);
    this.inflater = LayoutInflater.from(context);
    this.symbolCats = symbolCats;
    this.context = context;
  }

  @Override
  public int getCount() {
    return symbolCats.length;
  }

  @Override
  public Object getItem(int position) {
    return symbolCats[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = inflater.inflate(R.layout.filter_adapter, parent, false);
    TextView text = (TextView) view.findViewById(R.id.filter_text);
    // getIdentifier returns 0 when no string resource is named after the category id, and the raw
    // id is then shown as the label.
    int id = context.getResources().getIdentifier(symbolCats[position].getCatId(), "string", "com.obvetec");
    text.setText((id != 0) ? context.getResources().getString(id) : symbolCats[position].getCatId());
    if (rightToLeft) {
      ImageView arrow = view.findViewById(R.id.imgArrow);
      arrow.setImageResource(R.drawable.left);
    }
    return view;
  }
}
