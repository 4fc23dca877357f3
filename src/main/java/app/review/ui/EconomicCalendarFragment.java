/*
 * Shows economic calendar events in a five-tab pager for yesterday, today, tomorrow, this week and
 * next week, with tab order mirrored for right-to-left layouts. onCreateView sets up the tabs and
 * calls loadEvents, which rebuilds the pager from the local "ec" table and posts a request for a
 * window of about two weeks, handing this fragment and the request time to
 * EconomicCalendarCallback. Each page is built by CalendarPagerAdapter, which queries its own date
 * range and lays out a header per day followed by that day's holidays and events. The fields
 * requested and currentPage decide whether an empty page shows the no-events text or the loading
 * layout.
 */
package app.review.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.EconomicCalendarAdapter;
import app.database.DatabaseHelper;
import app.model2.NavigationItem;
import app.network.ApiCall;
import app.network.ApiRequest;

import com.obvetec.R;
import com.obvetec.activity.ECDetailActivity;
import com.obvetec.activity.FilterActivity;
import com.obvetec.model.economicCalendar.ActualType;
import com.obvetec.model.economicCalendar.EventType;
import com.obvetec.model.economicCalendar.Row;
import com.obvetec.services.ApplicationLoader;
import com.obvetec.tabView.SlidingTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EconomicCalendarFragment extends Fragment
{
    /**
     * Its inner database handle is what CalendarPagerAdapter queries for the "ec" table.
     */
    public DatabaseHelper database;

    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    public View loadingLayout;
    public List<String> titles;
    /**
     * When true, titles are reversed, so pager positions must be mirrored back to logical tab
     * indexes.
     */
    public boolean rightToLeft;

    /**
     * Stays -1 until the user selects a page, so no page matches it before then.
     */
    public int currentPage = -1;
    public SharedPreferences preferences;
    /**
     * Set by loadEvents; while true an empty page shows the loading layout instead of the
     * no-events text.
     */
    public boolean requested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_economic_calendar, container, false);
        loadingLayout = view.findViewById(R.id.layLoading);

        database = DatabaseHelper.getInstance(getActivity());
        preferences = getActivity().getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        titles = new ArrayList<>();
        titles.add(getString(R.string.ECYesterday));
        titles.add(getString(R.string.ECToday));
        titles.add(getString(R.string.ECTomorrow));
        titles.add(getString(R.string.ECThisWeek));
        titles.add(getString(R.string.ECNextWeek));
        rightToLeft = getResources().getBoolean(R.bool.is_right_to_left);

        // Reversing puts Yesterday on the far right; the adapter undoes this by mapping positions
        // back, so the switch there always sees 0 as yesterday.
        if (rightToLeft)
            Collections.reverse(titles);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.slideRange);
        viewPager = (ViewPager) view.findViewById(R.id.pagerEC);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int value)
            {
            }
        });

        tabLayout.setDividerColors(Color.TRANSPARENT);

        tabLayout.setIndColor(0xFFA0A0A0);
        tabLayout.setBackColor(0xFFEFEFF4);
        tabLayout.tabViewLayoutId = R.layout.sliding_tab_view;
        tabLayout.tabViewTextViewId = R.id.txtTitle;
        // Must run after viewPager, tabLayout, titles and rightToLeft are set, because it builds
        // the adapter that reads all of them.
        loadEvents();

        return view;
    }

    public void loadEvents()
    {
        requested = true;
        Date rightNow = new Date();

        // A fresh adapter makes every page re-read the database, so pages reflect whatever is
        // stored at this point.
        viewPager.setAdapter(new CalendarPagerAdapter());
        // Selects the Today tab in either direction: with five titles, left-to-right Today is
        // index 1, and reversed it is index 3 (5 - 2).
        viewPager.setCurrentItem(rightToLeft ? titles.size() - 2 : 1);
        tabLayout.setViewPager(viewPager);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // DAY_OF_WEEK counts Sunday as 1, so on a Wednesday (4) diff is 3 and stepping back lands
        // on Sunday; on Sunday diff would be 0, and forcing it to 1 starts the range on Saturday
        // so yesterday is still included.
        int diff = calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();
        if (diff == 0)
            diff = 1;

        calendar.add(Calendar.DAY_OF_MONTH, -diff);//start of this week, or the day before on its first day
        Date dateFrom = calendar.getTime();

        // From a Sunday start this ends on the Sunday two weeks later, e.g. Sunday the 5th to
        // Sunday the 19th; dateTo is sent as a plain yyyy-MM-dd string.
        calendar.add(Calendar.DAY_OF_MONTH, 14);//two weeks later
        Date dateTo = calendar.getTime();
        System.out.println("date: " + format.format(dateFrom) + " - " + format.format(dateTo));

        // Language codes are sent as numbers; any language not listed falls back to "1".
        String lang = "1";
        switch (ApplicationLoader.language)
        {
            case "fa":
                lang = "2";
                break;
            case "ru":
                lang = "3";
                break;
            case "ka":
                lang = "4";
                break;
            case "fr":
                lang = "5";
                break;
            case "ar":
                lang = "6";
                break;
        }

        ApiRequest request = new ApiRequest();
        request.url = ApplicationLoader.economicCalendarAddress + "rows";
        // The bearer token is attached only for a signed-in, non-guest user; otherwise the request
        // goes out without an Authorization header.
        if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest())
        {
            String token = "Bearer " + ProfileFragment.currentUser.getToken();
            request.headers.put("Authorization", token);
        }
        request.method = "POST";
        request.params.put("dateFrom", format.format(dateFrom));
        request.params.put("dateTo", format.format(dateTo));
        // One request with a large limit and zero offset asks for the whole window in a single
        // page.
        request.params.put("limit", "20000");
        request.params.put("offset", "0");
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // The current offset in milliseconds, adding the DST saving only if daylight time is in
        // effect right now.
        int offset = tz.getRawOffset() + (tz.inDaylightTime(rightNow) ? tz.getDSTSavings() : 0);
        int hours = offset / (1000 * 60 * 60);
        // Minutes left after removing whole hours: for an offset of 12,600,000 ms, hours is 3 and
        // minutes is (12600 - 10800) / 60 = 30.
        int minutes = (offset / 1000 - (hours * 60 * 60)) / 60;
        String sign = hours > 0 ? "+" : "";
        String h = hours < 10 ? "0" : "";
        String h1 = hours == 0 ? "0" : "";
        String m = minutes < 10 ? "0" : "";
        String m1 = minutes == 0 ? "0" : "";
        // Built by concatenating the prefixes with the numbers; for 3 hours 30 minutes this gives
        // "+" + "0" + "3" + "30" = "+0330".
        String stringOffset = sign + h + h1 + hours + m + m1 + minutes;

        request.params.put("timezone", stringOffset);
        request.params.put("language", lang);

        // The request runs through ApiCall; the callback receives this fragment and the time the
        // request was made.
        new ApiCall(getActivity(), request, new EconomicCalendarCallback(this, rightNow)).execute();
    }

    /**
     * Builds each tab's view on demand from the local database; every page re-queries its own
     * range, so nothing is cached between pages.
     */
    public class CalendarPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return titles.size();
        }

        /**
         * Inflates a page, wires the filter button and row clicks, computes the page's date range
         * from the logical position, then merges day headers, holidays and events into one list
         * for EconomicCalendarAdapter.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.ec_pager_item, collection, false);
            collection.addView(layout);
            layout.findViewById(R.id.imgEditFilter).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    intent.putExtra("type", NavigationItem.EconomicCalendar);
                    getActivity().startActivity(intent);

                    Bundle params = new Bundle();
                    params.putString("to", "Preferences");
                }
            });

            final ListView itemList;
            itemList = (ListView) layout.findViewById(R.id.lstContent);
            ListView itemList1 = itemList;
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Row row = (Row) itemList1.getAdapter().getItem(position);
                    // Day headers and holidays have no detail screen, so clicks on them do
                    // nothing.
                    if (row.isHead() || row.getEventType() == EventType.Holiday)
                        return;
                    Intent intent = new Intent(getActivity(), ECDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("row", row);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
            // Converts the visual position back to the logical index, e.g. visual 0 in
            // right-to-left becomes 4 (next week).
            if (rightToLeft)
                position = titles.size() - position - 1;

            final TextView txtNoEvent = (TextView) layout.findViewById(R.id.txtNoEvent);

            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            // Unlike loadEvents, diff is not adjusted here, so on a Sunday diff is 0 and this week
            // starts today.
            int diff = c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek();
            Date dateFrom = null;
            Date dateTo = null;
            // Each case yields a half-open range from midnight to midnight: dateFrom inclusive,
            // dateTo exclusive, as the queries below use it.
            switch (position)
            {
                case 0://yesterday
                {
                    dateTo = c.getTime();
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    dateFrom = c.getTime();
                    break;
                }
                case 1://today
                {
                    dateFrom = c.getTime();
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    dateTo = c.getTime();
                    break;
                }
                case 2://tomorrow
                {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    dateFrom = c.getTime();
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    dateTo = c.getTime();
                    break;
                }
                case 3://this week
                {
                    c.add(Calendar.DAY_OF_MONTH, -diff);//start of this week
                    dateFrom = c.getTime();
                    c.add(Calendar.DAY_OF_MONTH, 7);//12:00 AM next week
                    dateTo = c.getTime();
                    break;
                }
                case 4://next week
                {
                    // Moving forward 7 - diff days from today reaches the next Sunday, e.g.
                    // Wednesday (diff 3) plus 4 days.
                    c.add(Calendar.DAY_OF_MONTH, 7 - diff);//start of next week
                    dateFrom = c.getTime();
                    c.add(Calendar.DAY_OF_MONTH, 7);//12:00 AM week plus 1
                    dateTo = c.getTime();
                    break;
                }
            }

            List<Row> rowsContent = new ArrayList<>();
            // Dates are compared as epoch milliseconds; holidays are left out here and fetched
            // separately, and sorting by Date is what the merge loop below depends on.
            String selection = "Date>=" + dateFrom.getTime() + " AND Date<" + dateTo.getTime() + " AND EventType<>'Holiday'";
            Cursor cursor = database.database.query("ec", null, selection, null, null, null, "Date");
            while (cursor.moveToNext())
            {
                // ActualType.valueOf and EventType.valueOf throw IllegalArgumentException if a
                // stored string matches no constant.
                rowsContent.add(new Row(cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("Event")),
                        cursor.getString(cursor.getColumnIndex("Country")),
                        cursor.getString(cursor.getColumnIndex("CountryId")),
                        cursor.getString(cursor.getColumnIndex("Flag")),
                        cursor.getString(cursor.getColumnIndex("Currency")),
                        cursor.getInt(cursor.getColumnIndex("Imp")),
                        cursor.getString(cursor.getColumnIndex("Actual")),
                        cursor.getString(cursor.getColumnIndex("Forecast")),
                        cursor.getString(cursor.getColumnIndex("Previous")),
                        ActualType.valueOf(cursor.getString(cursor.getColumnIndex("ActualType"))),
                        cursor.getString(cursor.getColumnIndex("Revised")),
                        new Date(cursor.getLong(cursor.getColumnIndex("Date"))),
                        EventType.valueOf(cursor.getString(cursor.getColumnIndex("EventType"))), false));
            }
            cursor.close();

            // holidays grouped by day of year
            final HashMap<Integer, List<Row>> holidays = new HashMap<>();
            // Same range as above but holidays only, sorted by Date so rows of one day arrive
            // together.
            String holidaySelection = "Date>=" + dateFrom.getTime() + " AND Date<" + dateTo.getTime() + " AND EventType='Holiday'";
            Cursor holidayCursor = database.database.query("ec", null, holidaySelection, null, null, null, "Date");
            Calendar holidayCalendar = Calendar.getInstance();
            List<Row> dayHolidays = null;
            int holidayDay = 0;
            while (holidayCursor.moveToNext())
            {
                holidayCalendar.setTime(new Date(holidayCursor.getLong(holidayCursor.getColumnIndex("Date"))));
                // holidayDay starts at 0 and DAY_OF_YEAR is at least 1, so the first row always
                // opens a new list; later rows open one only when the day changes.
                if (holidayCalendar.get(Calendar.DAY_OF_YEAR) != holidayDay)
                {
                    holidayDay = holidayCalendar.get(Calendar.DAY_OF_YEAR);
                    dayHolidays = new ArrayList<>();
                    holidays.put(holidayDay, dayHolidays);
                }
                dayHolidays.add(new Row(holidayCursor.getLong(holidayCursor.getColumnIndex("id")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Event")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Country")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("CountryId")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Flag")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Currency")),
                        holidayCursor.getInt(holidayCursor.getColumnIndex("Imp")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Actual")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Forecast")),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Previous")),
                        ActualType.valueOf(holidayCursor.getString(holidayCursor.getColumnIndex("ActualType"))),
                        holidayCursor.getString(holidayCursor.getColumnIndex("Revised")),
                        new Date(holidayCursor.getLong(holidayCursor.getColumnIndex("Date"))),
                        EventType.valueOf(holidayCursor.getString(holidayCursor.getColumnIndex("EventType"))), false));
            }
            if (dayHolidays != null)
                holidays.put(holidayDay, dayHolidays);
            holidayCursor.close();

            // Uses the logical position, so the now-marker goes on the Today tab in both layout
            // directions.
            boolean today = position == 1;
            Calendar dateCalendar = Calendar.getInstance();
            int posRow = 0;
            List<Row> list = new ArrayList<>();
            Date propDate = new Date(dateFrom.getTime());
            boolean hasEvent;

            // one header per day, followed by its holidays and events
            int pos = -1;
            // Walks one day at a time from dateFrom to dateTo, adding a header, that day's
            // holidays, then the run of events that fall on it.
            while (propDate.compareTo(dateTo) < 0)
            {
                hasEvent = false;
                list.add(new Row(true, propDate));

                dateCalendar.setTime(propDate);
                pos = dateCalendar.get(Calendar.DAY_OF_YEAR);
                List<Row> rowHoliday = holidays.get(pos);
                if (rowHoliday != null)
                {
                    list.addAll(rowHoliday);
                    hasEvent = true;
                }
                // Once every event is placed, the remaining days get only their header and
                // holidays, or a Row(true) entry when they have no holidays.
                if (posRow == rowsContent.size())
                {
                    if (!hasEvent)
                        list.add(new Row(true));

                    dateCalendar.setTime(propDate);
                    dateCalendar.add(Calendar.DATE, 1);
                    propDate = dateCalendar.getTime();
                    continue;
                }

                int weekDay = dateCalendar.get(Calendar.DAY_OF_WEEK);

                dateCalendar.setTime(rowsContent.get(posRow).getDate());

                // Events are matched by weekday, not full date: with a Monday header (2) and a
                // next event on Tuesday (3), 3 > 2, so Monday gets a Row(true) entry and the event
                // waits for Tuesday's header. Otherwise consecutive events sharing the header's
                // weekday are taken in order.
                if (dateCalendar.get(Calendar.DAY_OF_WEEK) <= weekDay)
                {
                    while (weekDay == dateCalendar.get(Calendar.DAY_OF_WEEK))
                    {
                        list.add(rowsContent.get(posRow));
                        posRow++;

                        if (posRow == rowsContent.size())
                            break;

                        dateCalendar.setTime(rowsContent.get(posRow).getDate());
                    }
                }
                else if (!hasEvent)
                    list.add(new Row(true));

                // Resets the calendar to the header day before stepping, since the merge above
                // moved it to an event's date.
                dateCalendar.setTime(propDate);
                dateCalendar.add(Calendar.DATE, 1);
                propDate = dateCalendar.getTime();
            }

            // On Today a Row(-1) marker is inserted before the first non-holiday event later than
            // now; if none is later, the loop ends at list.size() and the marker goes last.
            if (today)
            {
                Date now = new Date();
                int insertIndex;
                for (insertIndex = 0; insertIndex < list.size(); insertIndex++)
                {
                    Row row = list.get(insertIndex);
                    if (!row.isHead() && row.getEventType() != EventType.Holiday && row.getDate().after(now))
                        break;
                }

                list.add(insertIndex, new Row(-1));
            }

            // Only headers and the -1 marker remain when nothing else was added; such a list is
            // emptied so the page shows the no-events or loading view instead.
            boolean hasItem = false;
            for (Row row : list)
            {
                if (row.isHead() || row.getId() == -1)
                    continue;

                hasItem = true;
                break;
            }
            if (!hasItem)
                list = new ArrayList<>();

            if (list.size() > 0)
            {
                txtNoEvent.setVisibility(View.GONE);
                ListAdapter adapter = new EconomicCalendarAdapter(getActivity(), list);
                itemList.setAdapter(adapter);
            }
            else
            {
                // Before any request the page says there are no events; after one, the loading
                // layout shows only if this is the page the user has selected.
                if (!requested)
                    txtNoEvent.setVisibility(View.VISIBLE);
                else if (currentPage == position)
                    loadingLayout.setVisibility(View.VISIBLE);
            }

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            // The page's view is its own key object, so it can be removed directly.
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Matches instantiateItem, which returns the inflated view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles are already in visual order, so no mirroring is needed here.
            return titles.get(position);
        }
    }
}
