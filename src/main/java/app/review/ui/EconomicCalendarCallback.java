/*
 * Processes the economic calendar reply by parsing the events and holidays arrays from the JSON
 * body into one list. It then replaces the stored calendar rows, schedules the next refresh from
 * the request time and rebuilds the host fragment's pager. Nothing runs once the fragment has no
 * activity. After a non-200 status the pager is still rebuilt from stored data. If neither array
 * could be read, the method returns without touching the pager, the request flag or the loading
 * view.
 */
package app.review.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.calendar.RowListReference;
import app.network.ApiCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class EconomicCalendarCallback implements ApiCall.ResultCallback {
    public final EconomicCalendarFragment host;
    public final Date refreshTime;

    public EconomicCalendarCallback(EconomicCalendarFragment host, Date refreshTime) {
        this.host = host;
        this.refreshTime = refreshTime;
    }

    @Override
    public final void onResult(int code, String body) {
        EconomicCalendarFragment fragment = this.host;
        Date nextTime = this.refreshTime;
        if(fragment.getActivity() == null) {
            return;
        }
        if(code == 200) {
            List events = null;
            try {
                JSONObject json = new JSONObject(body);
                ObjectMapper mapper = new ObjectMapper();
                // Either array may be absent or null; events starts as null, and the holidays are
                // appended to it, with a new list created only when events was missing.
                if (!json.isNull("events")){
                    events = (List) mapper.readValue(json.getJSONArray("events").toString(),new RowListReference());
                }
                if (!json.isNull("holidays")){
                    if (events == null){
                        events = new ArrayList<>();
                    }
                    events.addAll((List) mapper.readValue(json.getJSONArray("holidays").toString(),new RowListReference()));
                }
            } catch (Exception e) {
                // A parse error is only printed, so if it happens while reading holidays, the
                // events already read are still saved below.
                e.printStackTrace();
            }
            if(events == null) {
                return;
            }
            // All rows of table ec are deleted before saving, so the table holds only this reply's
            // events and holidays.
            fragment.database.database.delete("ec", null, null);
            fragment.database.saveEvents(events);
            // Next refresh is due six hours later
            fragment.preferences.edit().putLong("nextECRefresh", nextTime.getTime() + 1000 * 60 * 60 * 6).apply();
        } else {
            System.out.println("failed: " + code);
        }
        // This runs for both a saved reply and a non-200 status.
        fragment.requested = false;
        fragment.viewPager.setAdapter(fragment.new CalendarPagerAdapter());
        // A saved page index wins. Otherwise the pager opens on the second page from the start, or
        // on the second from the end in right-to-left layout; with 5 titles and rightToLeft, index
        // 3 is chosen.
        fragment.viewPager.setCurrentItem(fragment.currentPage != -1? fragment.currentPage : (fragment.rightToLeft? fragment.titles.size() - 2 : 1));
        fragment.tabLayout.setViewPager(fragment.viewPager);
        fragment.loadingLayout.setVisibility(View.GONE);
    }
}
