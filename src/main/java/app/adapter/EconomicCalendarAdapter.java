/*
 * Shows a list of economic calendar Row objects as four kinds of list item: separators, date
 * headers, empty-day headers and event rows. getItemViewType derives the kind from each row, and
 * getView both inflates and binds by that kind, storing a HeaderHolder or RowHolder in the view's
 * tag so recycled views skip the findViewById lookups. Event rows show a flag from the app's
 * assets, the time, the currency, impact flames and an actual/forecast/previous line, with a
 * holiday form that hides the numeric parts.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.economicCalendar.ActualType;
import com.obvetec.model.economicCalendar.EventType;
import com.obvetec.model.economicCalendar.Row;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import com.squareup.picasso.Picasso;

public class EconomicCalendarAdapter extends BaseAdapter
{
    public Context                 context;
    public List<Row>               rows;
    public LayoutInflater          inflater;

    public static class HeaderHolder
    {
        public TextView date;
        public TextView dateTop;
    }

    public static class RowHolder
    {
        public ImageView countryFlag;
        public ImageView impactImage1;
        public ImageView impactImage2;
        public ImageView impactImage3;
        public TextView  event;
        public TextView  time;
        public TextView  values;
        public TextView  currency;
        public TextView  holiday;
    }

    public EconomicCalendarAdapter(Context ctx, List<Row> list)
    {
        rows = list;
        context = ctx;
        inflater = LayoutInflater.from(ctx);

        TimeZone timeZone = TimeZone.getDefault();
        int timeZoneOffset = timeZone.getRawOffset() + timeZone.getDSTSavings();
    }

    @Override
    public int getCount()
    {
        if(rows == null)
            return 0;

        return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the four codes getItemViewType returns, 0 to 3, so the list only hands back a
        // recycled view of the same kind.
        return 4;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Order matters: an id of -1 marks a separator whatever its other flags; then any non-head
        // row is an event (1); a head row is an empty-day header (3) if isEmpty, else a date
        // header (0).
        if (rows.get(position).getId() == -1)
            return 2;
        else if (!rows.get(position).isHead())
            return 1;
        else if (rows.get(position).isEmpty())
           return 3;
       else
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View v = view;
        HeaderHolder headerHolder = null;
        RowHolder headRow = null;

        // Only a fresh view is inflated and given a holder; separator and empty views get none,
        // since nothing in them is bound.
        if (v == null)
        {
            if (getItemViewType(position) == 2)
            {
                v = inflater.inflate(R.layout.list_item_ec_sep, parent, false);
            }
            else if (getItemViewType(position) == 3)
            {
                v = inflater.inflate(R.layout.list_item_ec_empty, parent, false);
            }
            else if (getItemViewType(position) == 0)
            {
                v = inflater.inflate(R.layout.list_item_ec_header, parent, false);
                headerHolder = new HeaderHolder();
                headerHolder.date = (TextView) v.findViewById(R.id.txtDate);
                headerHolder.dateTop = (TextView) v.findViewById(R.id.txtDateTop);

                v.setTag(R.id.tagHolder, headerHolder);
            }
            else
            {
                v = inflater.inflate(R.layout.list_item_ec, parent, false);
                headRow = new RowHolder();

                headRow.currency = (TextView) v.findViewById(R.id.txtCurrency);
                headRow.event = (TextView) v.findViewById(R.id.txtEvent);
                headRow.values = (TextView) v.findViewById(R.id.txtValues);
                headRow.time = (TextView) v.findViewById(R.id.txtTime);
                headRow.holiday = (TextView) v.findViewById(R.id.txtHoliday);

                headRow.impactImage1 = (ImageView) v.findViewById(R.id.imgImp1);
                headRow.impactImage2 = (ImageView) v.findViewById(R.id.imgImp2);
                headRow.impactImage3 = (ImageView) v.findViewById(R.id.imgImp3);
                headRow.countryFlag = (ImageView) v.findViewById(R.id.imgCountry);

                v.setTag(R.id.tagHolder, headRow);
            }
        }
        else
        {
            // A recycled view already has this position's type. For separators and empty views no
            // tag was set, so headRow comes back null, which does no harm because neither kind is
            // bound below.
            if (getItemViewType(position) == 0)
                headerHolder = (HeaderHolder) v.getTag(R.id.tagHolder);
            else
                headRow = (RowHolder) v.getTag(R.id.tagHolder);
        }

        Row row = rows.get(position);

        if (getItemViewType(position) == 0)
        {
            headerHolder.date.setText(SimpleDateFormat.getDateInstance().format(row.getDate()));
            // The extra top date line shows only on the first row; a recycled header used at a
            // later position hides it again.
            headerHolder.dateTop.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
        }
        else if (getItemViewType(position) != 2 && getItemViewType(position) != 3)
        {
            // The flag file name is the country id with spaces turned into hyphens, so an id of
            // "New Zealand" loads flags/New-Zealand.png from the app's assets.
            Picasso.get().load("file:///android_asset/flags/" + row.getCountryId().replaceAll(" ", "-") + ".png").into(headRow.countryFlag, null);
            headRow.event.setText(row.getEvent());

            if (row.getEventType() != EventType.Holiday)
            {
                // The time of day uses the device's default time zone, which SimpleDateFormat
                // applies unless given another.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                headRow.time.setText(timeFormat.format(row.getDate()));
                headRow.currency.setText(row.getCurrency());

                String actual = row.getActual().isEmpty() ? "-" : row.getActual();
                String forecast = row.getForecast().isEmpty() ? "-" : row.getForecast();
                String previous = row.getPrevious().isEmpty() ? "-" : row.getPrevious();
                String values = context.getString(R.string.ecInfo, actual, forecast, previous);

                SpannableString styledValues = new SpannableString(values);
                // When a revision exists, the actual value is colored green if the revision type
                // is Better and red otherwise. The span starts two characters after the first ": "
                // in the formatted text and runs for the length of the actual value, so the ecInfo
                // string must put the actual value right after its first ": ". For the text "A:
                // 1.5 ..." the span runs from index 3 up to 6, covering "1.5".
                if(!row.getRevised().isEmpty())
                {
                    int colorMatch = (row.getReviseType() == ActualType.Better) ? 0xFF00B16A : 0xFFFF0000;
                    ForegroundColorSpan matchSpan = new ForegroundColorSpan(colorMatch);

                    int start = values.indexOf(": ") + 2;
                    int end = values.indexOf(": ") + 2 + row.getActual().length();

                    styledValues.setSpan(matchSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                headRow.values.setText(styledValues);

                // Impact 1 leaves both of these flames off, 2 lights the second and 3 lights both;
                // the first flame's image is not set here, so it keeps the layout's drawable.
                headRow.impactImage2.setImageResource(((row.getImp() > 1) ? R.drawable.flame_on : R.drawable.flame_off));
                headRow.impactImage3.setImageResource(((row.getImp() == 3) ? R.drawable.flame_on : R.drawable.flame_off));

                // Every visibility is set again for non-holiday rows because a recycled view may
                // last have shown a holiday.
                headRow.holiday.setVisibility(View.GONE);
                headRow.currency.setVisibility(View.VISIBLE);
                headRow.values.setVisibility(View.VISIBLE);
                headRow.impactImage1.setVisibility(View.VISIBLE);
                headRow.impactImage2.setVisibility(View.VISIBLE);
                headRow.impactImage3.setVisibility(View.VISIBLE);
            }
            else
            {
                // Holidays hide currency and values with INVISIBLE, which keeps their space in the
                // row, while the flames are removed with GONE.
                headRow.time.setText("All Day");
                headRow.holiday.setVisibility(View.VISIBLE);

                headRow.currency.setVisibility(View.INVISIBLE);
                headRow.values.setVisibility(View.INVISIBLE);

                headRow.impactImage1.setVisibility(View.GONE);
                headRow.impactImage2.setVisibility(View.GONE);
                headRow.impactImage3.setVisibility(View.GONE);
            }
        }

        return v;
    }
}
