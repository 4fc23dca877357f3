package app.session;

import app.util.AppHelpers;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.database.DatabaseHelper;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.review.ui.ProfileFragment;
import app.review.ui.SignalListFragment;

import common.text.StringUtils;

import com.obvetec.model.SignalModel;
import com.obvetec.services.ApplicationLoader;

import java.util.List;
import java.util.Map;

/**
 * Builds getSignals requests and hands parsed results to a SignalsCallback. A null callback is
 * allowed throughout.
 */
public class SignalFetcher {

    private final Context context;
    private final SharedPreferences prefs;
    private final DatabaseHelper dbHelper;

    public SignalFetcher(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Fetches one page from offset 0. last_time is always "0" here, and first_time is sent only
     * for a positive lastTime. Only a signed-in, non-guest user sends an Authorization header.
     */
    public void fetchSignals(String category, String type, long lastTime, int limit, final SignalsCallback callback) {
        ApiRequest request = new ApiRequest();
        if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest())
            request.headers.put("Authorization", StringUtils.buildBearer(ProfileFragment.currentUser, new StringBuilder("Bearer ")));
        request.method = "POST";
        request.url = ApplicationLoader.signalApiUrl + "getSignals";
        request.params.put("offset", "0");
        request.params.put("limit", String.valueOf(limit));
        request.params.put("category", category);
        request.params.put("type", type);
        request.params.put("includeBinary", "false");
        request.params.put("last_time", "0");
        if (lastTime > 0)
            request.params.put("first_time", String.valueOf(lastTime));

        List<String> symbolsFilters = category.equals("TechnicalAnalysis") ? SignalListFragment.symbolsFilterTechnical : SignalListFragment.symbolsFilterTrading;
        // A filter is sent only when fewer symbols are selected than exist. A full selection sends
        // no symbolFilter.
        if (symbolsFilters.size() < SignalListFragment.symbolsFilter.size()) {
            String filters = AppHelpers.joinItems(symbolsFilters);
            request.params.put("symbolFilter", filters);
        }

        ApiCall call = new ApiCall(context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                // Any non-200 status gives the callback null.
                if (statusCode == 200) {
                    if (callback != null)
                        callback.onSignals(AppHelpers.parseSignals(responseBody));
                } else if (callback != null)
                    callback.onSignals(null);
            }
        });
        call.execute();
    }



    /**
     * A lastTime of 0 means resume from local data: the newer of the largest stime and the largest
     * update_datetime. An empty table yields 0. Then no request is made and the callback is never
     * called.
     */
    public void syncSignals(String category, String type, long lastTime, final SignalsCallback callback) {

        if (lastTime == 0) {
            long max1 = 0;
            long max2 = 0;

            Cursor cursor = dbHelper.database.rawQuery(String.format("SELECT MAX(%s) as maxi, MAX(%s) as maxu FROM %s", "stime", "update_datetime", "Signal"), null);
            if (cursor.moveToFirst()) {
                max1 = cursor.getLong(cursor.getColumnIndex("maxi"));
                max2 = cursor.getLong(cursor.getColumnIndex("maxu"));
            }
            cursor.close();
            lastTime = Math.max(max1, max2);
        }

        if (lastTime == 0)
            return;

        ApiRequest request = new ApiRequest();
        if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest())
            request.headers.put("Authorization", StringUtils.buildBearer(ProfileFragment.currentUser, new StringBuilder("Bearer ")));
        request.method = "POST";
        request.url = ApplicationLoader.signalApiUrl + "getSignals";
        if (category != null) {
            request.params.put("category", category);

            List<String> symbolsFilters = category.equals("TechnicalAnalysis") ? SignalListFragment.symbolsFilterTechnical : SignalListFragment.symbolsFilterTrading;
            if (symbolsFilters.size() < SignalListFragment.symbolsFilter.size()) {
                String filters = AppHelpers.joinItems(symbolsFilters);
                request.params.put("symbolFilter", filters);
            }
        }

        if (type != null)
            request.params.put("type", type);
        request.params.put("offset", "0");
        // A page is capped at 300. A full page may miss changes, so the local table is cleared
        // before the page is stored.
        request.params.put("limit", "300");
        request.params.put("includeBinary", "false");
        request.params.put("last_time", String.valueOf(lastTime));
        final long lastActTime = lastTime;
        ApiCall call = new ApiCall(context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                if (statusCode == 200) {
                    List<SignalModel> signals = AppHelpers.parseSignals(responseBody);
                    // A null or empty result goes to the callback with the unread counters
                    // unchanged.
                    if (signals == null || signals.size() == 0) {
                        if (callback != null)
                            callback.onSignals(signals);
                        return;
                    }
                    int old_TaUnread = prefs.getInt("TAUnread", 0);
                    int old_TsUnread = prefs.getInt("TSUnread", 0);

                    if (signals.size() == 300)
                        dbHelper.database.delete("Signal", null, null);
                    Map<String, Integer> unreadStats = dbHelper.syncSignals(signals);
                    if (lastActTime == 0)
                        return;

                    // Expects the map from syncSignals to hold both category keys.
                    int TaUnread = old_TaUnread + unreadStats.get("TechnicalAnalysis");
                    int TsUnread = old_TsUnread + unreadStats.get("TradingSignal");

                    prefs.edit().putInt("TAUnread", TaUnread).apply();
                    prefs.edit().putInt("TSUnread", TsUnread).apply();

                    // The callback runs only after the new unread totals are saved.
                    if (callback != null)
                        callback.onSignals(signals);
                } else {
                    if (callback != null)
                        callback.onSignals(null);
                }
            }
        });
        call.execute();
    }

    public interface SignalsCallback {
        void onSignals(List<SignalModel> signals);
    }

}
