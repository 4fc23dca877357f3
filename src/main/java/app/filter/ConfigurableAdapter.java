/*
 * Backs a filter-settings list in which each row shows one Configurable (timeframe, symbol,
 * pattern, binary pattern, binary type or country) with a show switch and a notify switch. getView
 * binds each row. For pattern rows it also colours a strip of timeframe labels by comparing the
 * user's level bits with per-timeframe access bits read from DatabaseHelper. Switch changes are
 * written through SettingsManager.updateConfigurable and set
 * NotificationFilterFragment.settingsChanged. When the settings manager refuses a change, the
 * switch is reverted and one of the dialogs built in the constructor is shown. ConfigFilter
 * narrows items by id, while allItems keeps the unfiltered list.
 */
package app.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.database.DatabaseHelper;
import app.model2.MembershipPlan;
import app.model2.SearchCategory;
import app.review.ui.NotificationFilterFragment;
import app.review.ui.ProfileFragment;
import app.review.ui.RootItemCallback;
import app.session.SettingsManager;

import com.obvetec.R;
import com.obvetec.activity.LoginActivity;
import com.obvetec.activity.PForexPackages;
import com.obvetec.model.BinaryPattern;
import com.obvetec.model.BinaryType;
import com.obvetec.model.Configurable;
import com.obvetec.model.Pattern;
import com.obvetec.model.Symbol;
import com.obvetec.model.Timeframe;
import com.obvetec.model.economicCalendar.CountryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurableAdapter extends BaseAdapter implements Filterable {

  /**
   * Must hold an object that also implements RootItemCallback before an unlocked timeframe label
   * is tapped, because the timeframe listener casts it to that type.
   */
  public Owner owner;
  /**
   * Currently displayed list; ConfigFilter replaces it with the filtered subset, and row positions
   * and switch tags index into this list, not into allItems.
   */
  public List<? extends Configurable> items;
  /**
   * Unfiltered list that every filter pass starts from; the constructor and setItems point both
   * fields at the same list object.
   */
  public List<? extends Configurable> allItems;
  /**
   * Category of the first item, used by the show switch to pick which limit checks apply; it stays
   * null when the adapter starts with an empty list, so the plain update branch is taken.
   */
  public SearchCategory type;
  public Context context;
  public LayoutInflater inflater;
  public ConfigFilter filter;
  public SettingsManager rules;
  public AlertDialog.Builder guestDialog;
  public AlertDialog.Builder levelDialog;
  public AlertDialog.Builder minSymbolDialog;
  public AlertDialog.Builder maxCountryDialog;
  public AlertDialog.Builder selectOneDialog;
  public AlertDialog.Builder tmLimitDialog;
  public View.OnClickListener timeframeClickListener;
  public DatabaseHelper store;

  /**
   * Requires a non-null list, since its size is read below.
   */
  public ConfigurableAdapter(Context context, List<Configurable> items) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
    this.store = DatabaseHelper.getInstance(this.context);
    this.rules = new SettingsManager(this.context);
    this.items = items;
    this.allItems = items;
    this.filter = new ConfigFilter();
    if(items.size() > 0) {
      this.type = items.get(0).getType();
    }

    // Shared by every timeframe label; getView paints a label LTGRAY when the user's level lacks
    // its access bits, so the text colour is what tells locked from usable here.
    this.timeframeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView txt = (TextView) v;
        if (txt.getCurrentTextColor() == Color.LTGRAY) {
          if(!ProfileFragment.currentUser.isGuest()) {
            // Builds the plan names for the dialog: a tag of 6 yields "Binary Pro", "Forex Pro" or
            // "VIP", while a tag with neither bit set (say 1) yields just "VIP".
            String msg = "";
            // the tag holds the access bits the timeframe needs: 4 = Binary Pro, 2 = Forex Pro
            if (((Integer) v.getTag() & 4) != 0) {
              msg = "\"Binary Pro\"";
            }
            if (((Integer) v.getTag() & 2) != 0) {
              if (msg.equals("")) {
                msg += "\"Forex Pro\"";
              } else {
                msg += ", \"Forex Pro\"";
              }
            }
            if (msg.equals("")) {
              msg += "\"VIP\"";
            } else {
              msg += " or \"VIP\"";
            }
            tmLimitDialog.setMessage(context.getString(R.string.alertTmLimitText,msg));
            tmLimitDialog.show();
          } else {
            guestDialog.show();
          }
        } else {
          // On an unlocked label, refreshes the fragment's timeframe list adapter and switches the
          // fragment to its timeframe view, titled Time Frames.
          RootItemCallback parent = (RootItemCallback) owner;
          ((ConfigurableAdapter) parent.getHolder().getFragment().tmList.getAdapter()).notifyDataSetChanged();
          parent.getHolder().getFragment().toggleTms(true);
          parent.getHolder().getFragment().titleListener.onTitleChanged("Time Frames");
        }
      }
    };

    guestDialog = new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.alertLoginTitle))
        .setMessage(context.getString(R.string.alertChangeForbiden))
        .setCancelable(true)
        .setPositiveButton(R.string.alertLoginOK, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                context.startActivity(new Intent(context, LoginActivity.class));
              }
            })
        .setNegativeButton(R.string.alertLoginCancel, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
        .setIcon(R.drawable.ic_members);

    // The title and message are taken from the user's level once, here, so a later level change
    // does not reach this dialog.
    levelDialog = new AlertDialog.Builder(context)
        .setTitle(ProfileFragment.currentUser.getLevel() != MembershipPlan.VIP ?
            context.getString(R.string.alertLimitTitle) :
            context.getString(R.string.alertLimitTitleVIP))
        .setMessage(context.getString(R.string.alertLimitText,ProfileFragment.currentUser.getLevel().limit,
            ProfileFragment.currentUser.getLevel().label))
        .setCancelable(true)
        .setNegativeButton(R.string.alertLimitCancel, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
        .setIcon(R.drawable.ic_members);

    minSymbolDialog = new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.alertMinSymbolTitle))
        .setMessage(context.getString(R.string.alertMinSymbolText))
        .setCancelable(true)
        .setNegativeButton(R.string.alertLimitCancel, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
        .setIcon(R.drawable.ic_members);

    maxCountryDialog = new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.alertMaxCountryTitle))
        .setMessage(context.getString(R.string.alertMaxCountryText))
        .setCancelable(true)
        .setNegativeButton(R.string.alertLimitCancel, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
        .setIcon(R.drawable.ic_members);

    selectOneDialog = new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.alertSelectOneTitle))
        .setMessage(context.getString(R.string.alertSelectOneText))
        .setCancelable(true)
        .setNegativeButton(R.string.alertLimitCancel, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
        .setIcon(R.drawable.ic_members);

    // Only non-VIP users without a broker get the button that opens the packages screen; everyone
    // else sees only the cancel button.
    if(ProfileFragment.currentUser.getLevel() != MembershipPlan.VIP && (ProfileFragment.currentUser == null || ProfileFragment.currentUser.getBroker() == null)) {
      levelDialog.setPositiveButton(
          R.string.alertLimitOK,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              context.startActivity(new Intent(context, PForexPackages.class));
            }
          }
      );
    }

    // Has no message yet; the timeframe listener sets one on each tap, using the plan names it
    // builds.
    tmLimitDialog = new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.alertTmLimitTitle))
        .setCancelable(true)
        .setPositiveButton(R.string.alertTmLimitOK, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                context.startActivity(new Intent(context, PForexPackages.class));
              }
            })
        .setNegativeButton(R.string.alertTmLimitCancel, new
            DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
        .setIcon(R.drawable.ic_members);
  }

  public Configurable getConfigurable(int position) {
    return items.get(position);
  }

  /**
   * Resets both the visible and the unfiltered list; type keeps its previous value when the new
   * list is null or empty.
   */
  public void setItems(List<? extends Configurable> items) {
    this.items = items;
    this.allItems = items;
    if(items != null && items.size() > 0) {
      this.type = items.get(0).getType();
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids shift whenever the filter changes the list.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses a recycled row when the list supplies one, so everything below has to overwrite state
    // left by the row's previous item.
    View view = convertView;
    if(view == null) {
      view = inflater.inflate(R.layout.filter_content_plus_adapter, parent, false);
    }

    TextView text = view.findViewById(R.id.filter_content_text);
    LinearLayout layTms = view.findViewById(R.id.layTms);
    SwitchCompat enableToggle = view.findViewById(R.id.filter_content_switch);
    SwitchCompat notifyToggle = view.findViewById(R.id.filter_content_switch2);
    final Configurable item = items.get(position);

    // Only pattern and binary pattern rows show the timeframe strip.
    switch(item.getType()) {
      case Timeframe:
        text.setText(((Timeframe)item).getName());
        layTms.setVisibility(View.GONE);
        break;
      case Symbol:
        text.setText(((Symbol)item).getName());
        layTms.setVisibility(View.GONE);
        break;
      case Pattern:
        text.setText(((Pattern)item).getPatternName());
        layTms.setVisibility(View.VISIBLE);
        break;
      case BinaryPattern:
        text.setText(((BinaryPattern)item).getName());
        layTms.setVisibility(View.VISIBLE);
        break;
      case BinaryType:
        text.setText(((BinaryType)item).getName());
        layTms.setVisibility(View.GONE);
        break;
      case CountryType:
        text.setText(((CountryType)item).getName());
        layTms.setVisibility(View.GONE);
        break;
    }

    if(item.getType() == SearchCategory.Pattern || item.getType() == SearchCategory.BinaryPattern) {
      // Maps timeframe id to access bits; a plain pattern is looked up by its own id, a binary
      // pattern by the pattern it wraps.
      Map<Integer, Integer> allowedTms;
      if(item.getType() == SearchCategory.Pattern) {
        allowedTms = store.getAccessLevels(item.getId());
      } else {
        allowedTms = store.getAccessLevels(((BinaryPattern)item).getPattern());
      }
      ((TextView)view.findViewById(R.id.txtUserLevel)).
          setText(context.getString(R.string.alertAvailableTM,ProfileFragment.currentUser.getLevel()));
      List<Configurable> tmList = store.getTimeframes();
      Map<Configurable, TextView> tms = new HashMap<>();

      // Ties each timeframe to its fixed label by integer id 1 to 9; a timeframe with any other id
      // gets no label and is skipped in the next loop.
      for(Configurable tm : tmList) {
        switch(((Timeframe) tm).getIntId()) {
          case 1:
            tms.put(tm, (TextView) view.findViewById(R.id.txtM1));
            break;
          case 2:
            tms.put(tm, (TextView) view.findViewById(R.id.txtM5));
            break;
          case 3:
            tms.put(tm, (TextView) view.findViewById(R.id.txtM15));
            break;
          case 4:
            tms.put(tm, (TextView) view.findViewById(R.id.txtM30));
            break;
          case 5:
            tms.put(tm, (TextView) view.findViewById(R.id.txtH1));
            break;
          case 6:
            tms.put(tm, (TextView) view.findViewById(R.id.txtH4));
            break;
          case 7:
            tms.put(tm, (TextView) view.findViewById(R.id.txtD1));
            break;
          case 8:
            tms.put(tm, (TextView) view.findViewById(R.id.txtW1));
            break;
          case 9:
            tms.put(tm, (TextView) view.findViewById(R.id.txtMN));
            break;
        }
      }

      for(Configurable tm : tmList) {
        TextView txt = tms.get(tm);
        if(txt == null) {
          continue;
        }
        // Timeframes absent from the access map are hidden; an access value of 0 leaves the label
        // visible but skips setting its text, colour and listener.
        txt.setVisibility(allowedTms.containsKey(Integer.valueOf(tm.getId())) ? View.VISIBLE : View.GONE);
        if(txt.getVisibility() == View.GONE) {
          continue;
        }
        int access = allowedTms.get(Integer.valueOf(tm.getId()));
        if(access == 0) {
          continue;
        }
        txt.setText(((Timeframe) tm).getName());
        // A label is locked when the user's level bits share none with the access bits; for
        // example, level 2 and access 4 give 0. Otherwise white marks a timeframe the user has
        // switched on.
        if ((ProfileFragment.currentUser.getLevel().level & access) == 0) {
          txt.setTextColor(Color.LTGRAY);
          txt.setBackgroundResource(R.drawable.tm_back_inactive);
        } else {
          if(tm.isShowing()) {
            txt.setTextColor(Color.WHITE);
            txt.setBackgroundResource(R.drawable.tm_back_selected);
          } else {
            txt.setTextColor(0xFF00AAA0);
            txt.setBackgroundResource(R.drawable.tm_back_active);
          }

        }
        // Locked labels also get the tag and the listener, so a tap can name the plans that unlock
        // them.
        txt.setTag(access);
        txt.setOnClickListener(timeframeClickListener);
      }
    }

    // Listeners are cleared before setChecked so that binding a recycled row does not fire the
    // previous item's handlers and write its settings.
    enableToggle.setOnCheckedChangeListener(null);
    notifyToggle.setOnCheckedChangeListener(null);
    enableToggle.setChecked(item.isShowing());
    notifyToggle.setChecked(item.isNotifying());
    // Handlers read the position from the tag instead of capturing it, and the show switch carries
    // its row's notify switch so it can enable or clear it.
    enableToggle.setTag(R.id.tagPos, position);
    enableToggle.setTag(R.id.tagSwitch, notifyToggle);
    notifyToggle.setTag(R.id.tagPos, position);
    notifyToggle.setEnabled(enableToggle.isChecked());

    enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Guests cannot change settings: the switch is flipped back with its listener detached, so
        // the revert is not handled as a new change.
        if(ProfileFragment.currentUser.isGuest()) {
          compoundButton.setOnCheckedChangeListener(null);
          compoundButton.setChecked(!b);
          compoundButton.setOnCheckedChangeListener(this);
          guestDialog.show();
        } else {
          Configurable item = getConfigurable((int) compoundButton.getTag(R.id.tagPos));
          item.setShow(b);
          // For symbols a refused update means a limit was hit. Switching on past the plan's limit
          // is undone and shows the level dialog; switching off the last one is undone and shows
          // the minimum dialog.
          if (type == SearchCategory.Symbol){
            if(!rules.updateConfigurable(item, true)) {
              if(item.isShowing()) {
                compoundButton.setOnCheckedChangeListener(null);
                compoundButton.setChecked(false);
                compoundButton.setOnCheckedChangeListener(this);
                item.setShow(false);
                levelDialog.show();
              } else {
                compoundButton.setOnCheckedChangeListener(null);
                compoundButton.setChecked(true);
                compoundButton.setOnCheckedChangeListener(this);
                item.setShow(true);
                minSymbolDialog.show();
              }
              // Returning here leaves settingsChanged and the notify switch untouched, since
              // nothing was saved.
              return;
            }
          } else if (type == SearchCategory.CountryType) {
            // Here item.isShowing() still holds the attempted value, so true means the maximum
            // count was reached and false means at least one country must stay on. The item is
            // then flipped back to match the reverted switch.
            if(!rules.updateConfigurable(item, true)) {
              compoundButton.setOnCheckedChangeListener(null);
              compoundButton.setChecked(!item.isShowing());
              compoundButton.setOnCheckedChangeListener(this);
              if(item.isShowing()) {
                maxCountryDialog.show();
              } else {
                selectOneDialog.show();
              }
              item.setShow(!item.isShowing());
              return;
            }
          } else {
            // Other categories ignore the result of the update.
            rules.updateConfigurable(item, true);
          }
          NotificationFilterFragment.settingsChanged = true;
          ((SwitchCompat)compoundButton.getTag(R.id.tagSwitch)).setEnabled(b);
          // Unchecking the notify switch fires its own listener, which saves notify as false for
          // this item.
          if(!b) {
            ((SwitchCompat)compoundButton.getTag(R.id.tagSwitch)).setChecked(false);
          }
        }
      }
    });

    notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(ProfileFragment.currentUser.isGuest()) {
          compoundButton.setOnCheckedChangeListener(null);
          compoundButton.setChecked(!b);
          compoundButton.setOnCheckedChangeListener(this);
          guestDialog.show();
        } else {
          Configurable item = getConfigurable((int) compoundButton.getTag(R.id.tagPos));
          item.setNotify(b);
          // Saves the notify state with no refusal handling, passing false where the show handler
          // passes true.
          rules.updateConfigurable(item, false);
          NotificationFilterFragment.settingsChanged = true;
        }
      }
    });

    if(item.isShowing()) {
      notifyToggle.setEnabled(true);
    }

    return view;
  }

  /**
   * Empty type; the timeframe listener casts owner to RootItemCallback, so an owner must implement
   * that as well.
   */
  public interface Owner {

  }
  /**
   * Narrows the list by id; Android runs performFiltering on a worker thread and publishResults on
   * the UI thread.
   */
  public class ConfigFilter extends Filter {

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
      // An item is kept when its id contains the upper-cased text as a substring: typing eur keeps
      // an item whose id is EURUSD. The id itself is compared as stored.
      String filterString = constraint.toString().toUpperCase();
      FilterResults results = new FilterResults();
      // Empty text restores the full list.
      if (filterString.isEmpty()) {
        results.values = allItems;
        results.count = allItems.size();
      } else {
        List<? extends Configurable> list = allItems;
        int count = list.size();
        List<Configurable> nlist = new ArrayList<>(count);

        String filterableId;

        for (int i = 0; i < count; i++) {
          Configurable item = list.get(i);
          filterableId = item.getId();

          if (filterableId.contains(filterString)) {
            nlist.add(item);
          }
        }

        results.values = nlist;
        results.count = nlist.size();
      }
      return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
      // Only items is replaced; allItems stays whole, so the next search starts from every item.
      items = (ArrayList<Configurable>) results.values;
      notifyDataSetChanged();
    }

  }
}
