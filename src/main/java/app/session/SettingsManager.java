/*
 * Holds the user's signal-filter and economic-calendar preferences, stores them in a private
 * SharedPreferences file, and moves them between that file, the SQLite tables behind
 * DatabaseHelper and the remote signal, member and calendar services. The constructor reads the
 * stored strings and indexes into boolean arrays and index fields once. The setters and
 * updateConfigurable change those fields or database rows, and saveUserSettings sends the whole
 * state to the server and writes it back to preferences. Data also comes in: syncUserSettings,
 * loadPrivateSettings, loadCountries, loadAccessLevels and loadLikeSignals each build an ApiCall,
 * execute it, and write its result to preferences or tables from the result callback. Several
 * methods read the static user held by ProfileFragment for headers and limits, and
 * saveSymbolFilters edits the static filter lists of SignalListFragment, so those statics act as
 * state shared with other screens.
 */
package app.session;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.Toast;

import app.database.DatabaseHelper;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.review.ui.ProfileFragment;
import app.review.ui.SignalListFragment;
import app.util.CacheStore;

import app.util.AppHelpers;
import common.text.StringUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.model.BinaryPattern;
import com.obvetec.model.BinaryType;
import com.obvetec.model.CacheItem;
import com.obvetec.model.Configurable;
import com.obvetec.model.Pattern;
import com.obvetec.model.Symbol;
import com.obvetec.model.Timeframe;
import com.obvetec.model.UserSetting;
import com.obvetec.model.economicCalendar.CountryType;
import com.obvetec.model.enums.CandleSize;
import com.obvetec.model.enums.Market;
import com.obvetec.services.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
    /**
     * Steps of the minimum signal quality in percent. minQualityIndex stores a position in this
     * array, not a percentage, so index 0 means 60 and index 6 means 90.
     */
    public static int[] qualityValues = {60, 65, 70, 75, 80, 85, 90};
    /**
     * Steps for the pip range. maxPipIndex and minPipIndex are positions in this array, and
     * saveUserSettings sends the value at that position, so index 3 sends 10.
     */
    public static int[] pipValues = {0, 3, 5, 10, 20, 30, 50, 100, 150, 999999999};

    public final Context context;
    public final DatabaseHelper database;
    public final SharedPreferences prefs;

    /**
     * Flags for importance levels 1 to 3, stored 0-based, so element 0 is level 1.
     */
    public final boolean[] importanceEnabled;
    /**
     * Flags for reminder choices 1 to 3, stored 0-based in the same way as importanceEnabled.
     */
    public final boolean[] reminderEnabled;
    /**
     * Flags in the order VS, S, M, L, VL. The constructor parses and saveUserSettings joins in
     * this same order, so the three places must stay in step.
     */
    public final boolean[] candleSizeEnabled;
    /**
     * Flags in the order TOKYO, LONDON, NEWYORK, SYDNEY, matching the parse in the constructor and
     * the join in saveUserSettings.
     */
    public final boolean[] sessionEnabled;

    /**
     * Index into qualityValues. syncUserSettings converts the server's percentage into this index
     * before storing it.
     */
    public int minQualityIndex;
    /**
     * The constructor always replaces these initial values with the stored indexes, which default
     * to 9 and 1 there.
     */
    public int maxPipIndex = 7;
    public int minPipIndex = 0;

    public SettingsListener listener;

    /**
     * Reads every preference into the fields once. Later changes to the preference file, such as
     * those written by syncUserSettings or resetPreferences, reach the arrays only when a new
     * instance is built. The fallbacks used here are the same defaults that resetPreferences
     * writes.
     */
    public SettingsManager(Context context) {
        this.context = context;
        this.database = DatabaseHelper.getInstance(context);
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("PFPref", 0);

        this.importanceEnabled = new boolean[3];
        this.reminderEnabled = new boolean[3];
        this.candleSizeEnabled = new boolean[5];
        this.sessionEnabled = new boolean[4];

        // The default index 0 stands for 60 percent.
        this.minQualityIndex = this.prefs.getInt("minQuality", 0);
        this.maxPipIndex = this.prefs.getInt("maxPip", 9);
        this.minPipIndex = this.prefs.getInt("minPip", 1);

        // Each flag is a substring test on the stored comma list. With the default "2,3", levels 2
        // and 3 are on and level 1 is off.
        String importanceStr = this.prefs.getString("ecImportance", "2,3");
        this.importanceEnabled[0] = importanceStr.contains("1");
        this.importanceEnabled[1] = importanceStr.contains("2");
        this.importanceEnabled[2] = importanceStr.contains("3");

        String reminderStr = this.prefs.getString("ecReminder", "1");
        this.reminderEnabled[0] = reminderStr.contains("1");
        this.reminderEnabled[1] = reminderStr.contains("2");
        this.reminderEnabled[2] = reminderStr.contains("3");

        // The default enables S, M and L; VS and VL stay off.
        String candleSizeStr = this.prefs.getString("candleSize",
                CandleSize.S + "," + CandleSize.M + "," + CandleSize.L);
        this.candleSizeEnabled[0] = candleSizeStr.contains(CandleSize.VS.name());
        this.candleSizeEnabled[1] = candleSizeStr.contains(CandleSize.S.name());
        this.candleSizeEnabled[2] = candleSizeStr.contains(CandleSize.M.name());
        this.candleSizeEnabled[3] = candleSizeStr.contains(CandleSize.L.name());
        this.candleSizeEnabled[4] = candleSizeStr.contains(CandleSize.VL.name());

        // The default string is built from every Market value.
        String sessionStr = this.prefs.getString("session",
                AppHelpers.joinItems(Arrays.asList(Market.values())));
        this.sessionEnabled[0] = sessionStr.contains(Market.TOKYO.name());
        this.sessionEnabled[1] = sessionStr.contains(Market.LONDON.name());
        this.sessionEnabled[2] = sessionStr.contains(Market.NEWYORK.name());
        this.sessionEnabled[3] = sessionStr.contains(Market.SYDNEY.name());
    }

    /**
     * Rebuilds the technical and trading symbol lists of SignalListFragment from a new selection,
     * then replaces the shared selection itself, saving each result to preferences. A symbol that
     * was not in the previous selection is added to both lists. A symbol that was already selected
     * stays only in the lists that held it, and symbols left out of the selection drop from every
     * list. The selection must not be empty, because a list that would end up empty takes its
     * first element.
     */
    public static void saveSymbolFilters(SettingsManager manager, List<String> selectedSymbols) {
        List<List<String>> filterLists = new ArrayList<>();
        filterLists.add(SignalListFragment.symbolsFilterTechnical);
        filterLists.add(SignalListFragment.symbolsFilterTrading);

        // Index 0 is the technical list and 1 is the trading list, and the preference key below is
        // chosen by the same index. Example: previous selection {A,B}, technical {A}, trading {B},
        // new selection {A,C}; technical becomes {A,C} and trading becomes {C}.
        for (int i = 0; i < filterLists.size(); i++) {
            List<String> group = filterLists.get(i);
            List<String> resolved = new ArrayList<>();

            for (String symbolId : selectedSymbols) {
                // This test reads the previous selection, which is why symbolsFilter is replaced
                // only after both lists are rebuilt.
                if (!SignalListFragment.symbolsFilter.contains(symbolId)) {
                    resolved.add(symbolId);
                } else if (group.contains(symbolId)) {
                    resolved.add(symbolId);
                }
            }

            // A list is never saved empty; it takes the first selected symbol instead.
            if (resolved.isEmpty()) {
                resolved.add(selectedSymbols.get(0));
            }

            group.clear();
            group.addAll(resolved);

            String prefKey = i == 0 ? "symbolsFilterSelectedTechnical" : "symbolsFilterSelectedTrading";
            manager.prefs.edit().putString(prefKey, AppHelpers.joinItems(group)).apply();
        }

        // The shared selection changes last, after both lists have been compared against its old
        // content.
        SignalListFragment.symbolsFilter.clear();
        SignalListFragment.symbolsFilter.addAll(selectedSymbols);
        manager.prefs.edit().putString("symbolsFilter",
                AppHelpers.joinItems(SignalListFragment.symbolsFilter)).apply();
    }

    /**
     * Fetches the private settings, applies them with AppHelpers.storeSettings, and keeps the raw
     * response as a cache entry made of a row in the cache table and a file in the app cache
     * directory. If a callback is given, it gets true after a 200 response and false for any other
     * status.
     */
    public void loadPrivateSettings(ResultCallback callback) {
        ApiRequest request = new ApiRequest();
        request.method = "GET";
        request.url = StringUtils.buildUrl(new StringBuilder(),
                ApplicationLoader.signalApiUrl, "getSettingsPrivate");

        new ApiCall(this.context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                if (statusCode == 200) {
                    AppHelpers.storeSettings(responseBody, SettingsManager.this.context);

                    // With no signed-in user, or with a guest, the filter preferences go back to
                    // their defaults after the settings are applied.
                    if (ProfileFragment.currentUser == null
                            || ProfileFragment.currentUser.isGuest()) {
                        SettingsManager.this.resetPreferences();
                    }

                    Context appContext = SettingsManager.this.context;

                    ApiRequest req = request;
                    // The cache key is the request URL, followed by "?" and the query string only
                    // when buildQueryString returns non-null.
                    String cacheUrl = req.url
                            + (req.buildQueryString() != null
                            ? StringUtils.newStringBuilder("?")
                            .append(req.buildQueryString()).toString() : "");

                    CacheItem cacheItem = new CacheItem(cacheUrl, responseBody, "setting", "1");
                    // The encoded content is read before setContent replaces it with the file
                    // name. As a result, the file receives the payload and the database row
                    // receives only the name.
                    String encodedContent = cacheItem.getContent();
                    // The same name serves as the cache file name and as the content column of
                    // the database row.
                    String timestampKey = CacheStore.newFileName();

                    // The database row points to a cache file named after the timestamp
                    cacheItem.setContent(timestampKey);

                    // The row and the file are written separately. A failed file write leaves the
                    // row in place, and the callback still reports true.
                    DatabaseHelper helper = DatabaseHelper.getInstance(appContext);
                    ContentValues cv = new ContentValues();
                    cv.put("ckey", cacheItem.getKey());
                    cv.put("subject", cacheItem.getSubject());
                    cv.put("content", cacheItem.getContent());
                    cv.put("label", cacheItem.getLabel());
                    helper.database.insert("cache", null, cv);

                    File cacheDir = appContext.getCacheDir();
                    File cacheFile = new File(cacheDir, timestampKey);

                    try {
                        // getBytes encodes with the platform default charset.
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        fos.write(encodedContent.getBytes());
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else if (callback != null) {
                    callback.onResult(false);
                }
            }
        }).execute();
    }

    /**
     * Downloads access levels and inserts one accessLevel row for each pattern type and numeric id
     * pair. The response is read as accessLevels, then pattern type, then a map of id strings to
     * integer levels. For example, type X holding "5": 2 gives the row (X, 5, 2). Rows are
     * inserted without clearing the table first, and a non-200 response is ignored with no
     * callback.
     */
    public void loadAccessLevels() {
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = StringUtils.buildUrl(new StringBuilder(),
                ApplicationLoader.signalApiUrl, "getAccessLevels");

        new ApiCall(this.context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                if (statusCode == 200) {
                    Context appContext = SettingsManager.this.context;
                    // A JSON error ends both loops, and the rows inserted before it remain.
                    try {
                        JSONObject root = new JSONObject(responseBody);
                        JSONObject levels = root.getJSONObject("accessLevels");
                        Iterator<String> typeKeys = levels.keys();

                        DatabaseHelper helper = DatabaseHelper.getInstance(appContext);
                        while (typeKeys.hasNext()) {
                            String patternType = typeKeys.next();
                            JSONObject entry = levels.getJSONObject(patternType);
                            Iterator<String> tmidKeys = entry.keys();

                            while (tmidKeys.hasNext()) {
                                String tmidStr = tmidKeys.next();
                                int accessLevel = entry.getInt(tmidStr);
                                // Object keys are strings, so the id is parsed back to an int
                                // before it is stored in the tmid column.
                                int tmid = Integer.valueOf(tmidStr);

                                ContentValues cv = new ContentValues();
                                cv.put("patternType", patternType);
                                cv.put("tmid", tmid);
                                cv.put("acllevel", accessLevel);
                                helper.database.insert("accessLevel", null, cv);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * index is 1-based, from 1 for VS to 5 for VL; 0 or anything above 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isCandleSizeEnabled(int index) {
        return this.candleSizeEnabled[index - 1];
    }

    /**
     * Downloads the economic calendar country list in the app language and replaces the countries
     * table with it. On success the callback, if given, gets true. A non-200 status leaves the
     * table unchanged and calls no callback.
     */
    public void loadCountries(ResultCallback callback) {
        String language = ApplicationLoader.language;
        // The calendar service takes a numeric language code, and any language not listed here
        // maps to "1".
        switch (language) {
            case "ru":
                language = "3";
                break;
            case "fa":
                language = "2";
                break;
            case "fr":
                language = "5";
                break;
            case "ar":
                language = "6";
                break;
            case "ka":
                language = "4";
                break;
            default:
                language = "1";
                break;
        }

        ApiRequest request = new ApiRequest();
        request.method = "POST";
        // The bearer header is attached only for a signed-in, non-guest user; otherwise the
        // request goes out without it.
        if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest()) {
            StringBuilder authBuilder = StringUtils.newStringBuilder("Bearer ");
            request.headers.put("Authorization",
                    StringUtils.buildBearer(ProfileFragment.currentUser, authBuilder));
        }
        request.url = StringUtils.buildUrl(new StringBuilder(),
                ApplicationLoader.economicCalendarAddress, "countries");
        request.params.put("language", language);

        new ApiCall(this.context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                if (statusCode == 200) {
                    ArrayList<CountryType> countries = new ArrayList<>();
                    // A parse error ends the loop, and the countries read before it are still
                    // written below.
                    try {
                        JSONArray array = new JSONArray(responseBody);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            CountryType country = new CountryType(
                                    obj.getString("id"),
                                    obj.getString("title"),
                                    obj.getBoolean("show"),
                                    obj.getBoolean("notify"));
                            countries.add(country);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DatabaseHelper helper = database;
                    // The table is emptied before the inserts, so the stored list matches this
                    // response instead of merging with earlier rows.
                    helper.database.delete("countries", null, null);
                    SQLiteStatement stmt = helper.database.compileStatement(
                            "INSERT INTO countries (CountryId,name,show,notify) VALUES (?,?,?,?)");
                    // One transaction covers every insert, and the single compiled statement is
                    // rebound for each row.
                    helper.database.beginTransaction();
                    for (CountryType c : countries) {
                        stmt.bindString(1, c.getId());
                        stmt.bindString(2, c.getName());
                        stmt.bindLong(3, c.isShowing() ? 1 : 0);
                        stmt.bindLong(4, c.isNotifying() ? 1 : 0);
                        stmt.execute();
                    }
                    helper.database.setTransactionSuccessful();
                    helper.database.endTransaction();

                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }
        }).execute();
    }

    /**
     * 1-based like isCandleSizeEnabled: indexes 1 to 3 map to elements 0 to 2.
     */
    public boolean isImportanceEnabled(int index) {
        return this.importanceEnabled[index - 1];
    }

    /**
     * 1-based: indexes 1 to 3 map to elements 0 to 2 of reminderEnabled.
     */
    public boolean isReminderEnabled(int index) {
        return this.reminderEnabled[index - 1];
    }

    /**
     * Pulls the user's settings from the member service and applies them only when they are newer
     * than the version last applied or saved. The callback gets (requested, updated) as follows.
     * It gets (false, false) for a non-200 status, a non-zero service status or an unreadable
     * result, (true, false) when the local copy is already current, and (true, true) after
     * applying. A Jackson mapping failure returns with no callback at all. The bearer header is
     * always built from ProfileFragment.currentUser.
     */
    public void syncUserSettings(SyncCallback callback) {
        ApiRequest request = new ApiRequest();
        StringBuilder authBuilder = StringUtils.newStringBuilder("Bearer ");
        request.headers.put("Authorization",
                StringUtils.buildBearer(ProfileFragment.currentUser, authBuilder));
        request.method = "POST";
        request.url = StringUtils.buildUrl(new StringBuilder(),
                ApplicationLoader.membersApiUrl, "getUserSettings");

        new ApiCall(this.context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                if (statusCode == 200) {
                    String statusCode2 = AppHelpers.serviceStatus(responseBody);
                    // Service status "0" means success, and a null status takes the failure
                    // branch.
                    if (statusCode2 != null && statusCode2.equals("0")) {
                        JSONObject resultObj = null;
                        try {
                            JSONObject root = new JSONObject(responseBody);
                            resultObj = root.getJSONObject("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (resultObj == null) {
                            if (callback != null) {
                                callback.onSyncResult(false, false);
                            }
                        } else {
                            try {
                                // The stored default of -1 means a first sync applies whatever the
                                // server holds. Example: local 1000 and server 1000 gives (true,
                                // false) with nothing changed, while server 1001 continues to the
                                // apply step.
                                long lastUpdate = SettingsManager.this.prefs
                                        .getLong("lastSettingUpdate", -1);
                                if (lastUpdate >= resultObj.getLong("lastUpdate")) {
                                    if (callback != null) {
                                        callback.onSyncResult(true, false);
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                // If the server timestamp cannot be read, the comparison is
                                // skipped and the settings are still applied.
                                e.printStackTrace();
                            }

                            ObjectMapper mapper = new ObjectMapper();
                            UserSetting userSetting = null;
                            try {
                                userSetting = mapper.readValue(
                                        resultObj.toString(), UserSetting.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }

                            // The server's symbol ids become the new selection, which also
                            // rebuilds the technical and trading lists.
                            SettingsManager.saveSymbolFilters(
                                    SettingsManager.this,
                                    Arrays.asList(userSetting.getSymbolIds()));

                            DatabaseHelper helper = SettingsManager.this.database;
                            // Each table gets two calls, the shown ids with true and then the
                            // notify ids with false.
                            helper.setSymbolVisibility(
                                    AppHelpers.joinIds(userSetting.getSymbolIds(), ','), true);
                            helper.setSymbolVisibility(
                                    AppHelpers.joinIds(userSetting.getSymbolIdsNotify(), ','), false);
                            helper.setTimeframeVisibility(
                                    AppHelpers.joinIds(userSetting.getTimeframeIds(), ','), true);
                            helper.setTimeframeVisibility(
                                    AppHelpers.joinIds(userSetting.getTimeframeIdsNotify(), ','), false);
                            helper.setPatternTypeVisibility(
                                    AppHelpers.joinIds(userSetting.getPatternIds(), ','), true);
                            helper.setPatternTypeVisibility(
                                    AppHelpers.joinIds(userSetting.getPatternIdsNotify(), ','), false);
                            helper.setCountryVisibility(
                                    AppHelpers.joinIds(userSetting.getEcCountry(), ','), true);
                            helper.setCountryVisibility(
                                    AppHelpers.joinIds(userSetting.getEcCountryNotify(), ','), false);

                            try {
                                // Only the preference strings change here. The boolean arrays of
                                // this instance keep their old values until a new SettingsManager
                                // reads these keys.
                                SettingsManager.this.prefs.edit()
                                        .putString("ecImportance",
                                                AppHelpers.joinNumbers(userSetting.getEcImportance(), ','))
                                        .apply();
                                SettingsManager.this.prefs.edit()
                                        .putString("ecReminder",
                                                AppHelpers.joinNumbers(userSetting.getEcReminder(), ','))
                                        .apply();

                                // Names are joined with a trailing comma that is then trimmed, so
                                // [TOKYO, LONDON] becomes "TOKYO,LONDON" and an empty list stays
                                // an empty string.
                                String sessionPref = "";
                                for (Market m : userSetting.getSessions()) {
                                    sessionPref += m.name() + ",";
                                }
                                if (sessionPref.length() > 0) {
                                    sessionPref = sessionPref.substring(0, sessionPref.length() - 1);
                                }

                                String candlePref = "";
                                for (CandleSize cs : userSetting.getCandleSizes()) {
                                    candlePref += cs.name() + ",";
                                }
                                if (candlePref.length() > 0) {
                                    candlePref = candlePref.substring(0, candlePref.length() - 1);
                                }

                                SettingsManager.this.prefs.edit()
                                        .putString("candleSize", candlePref).apply();
                                SettingsManager.this.prefs.edit()
                                        .putString("session", sessionPref).apply();

                                int maxPip = userSetting.getMaxPip();
                                int minPip = userSetting.getMinPip();
                                SettingsManager.this.minQualityIndex = userSetting.getMinQuality();

                                // The server sends a percentage, so it is first clamped into the
                                // 60 to 90 range that qualityValues covers.
                                if (SettingsManager.this.minQualityIndex < 60) {
                                    SettingsManager.this.minQualityIndex = 60;
                                }
                                // Values over the highest step are lowered to 90, the last index.
                                if (SettingsManager.this.minQualityIndex > 90) {
                                    SettingsManager.this.minQualityIndex = 90;
                                }

                                // Turn the quality percentage into an index of qualityValues
                                for (int i = 0; i < SettingsManager.qualityValues.length; i++) {
                                    if (SettingsManager.qualityValues[i] == SettingsManager.this.minQualityIndex) {
                                        SettingsManager.this.minQualityIndex = i;
                                        break;
                                    }
                                    // A value between two steps rounds down. For example, 72
                                    // passes 60, 65 and 70, stops at 75, and gives index 2, which
                                    // is 70. The lower clamp keeps this branch from producing
                                    // index -1.
                                    if (SettingsManager.qualityValues[i] > SettingsManager.this.minQualityIndex) {
                                        SettingsManager.this.minQualityIndex = i - 1;
                                        break;
                                    }
                                }

                                // Only exact matches change an index, and a pip value missing from
                                // pipValues keeps the index this instance already had. Example:
                                // maxPip 50 gives index 6.
                                for (int i = 0; i < SettingsManager.pipValues.length; i++) {
                                    if (SettingsManager.pipValues[i] == maxPip) {
                                        SettingsManager.this.maxPipIndex = i;
                                    }
                                    if (SettingsManager.pipValues[i] == minPip) {
                                        SettingsManager.this.minPipIndex = i;
                                    }
                                }

                                SettingsManager.this.prefs.edit()
                                        .putInt("minQuality", SettingsManager.this.minQualityIndex)
                                        .apply();
                                SettingsManager.this.prefs.edit()
                                        .putInt("maxPip", SettingsManager.this.maxPipIndex)
                                        .apply();
                                SettingsManager.this.prefs.edit()
                                        .putInt("minPip", SettingsManager.this.minPipIndex)
                                        .apply();

                                // The server timestamp is stored after the other values, so the
                                // next sync compares against this version.
                                SettingsManager.this.prefs.edit()
                                        .putLong("lastSettingUpdate", resultObj.getLong("lastUpdate"))
                                        .apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (callback != null) {
                                callback.onSyncResult(true, true);
                            }
                        }
                    } else if (callback != null) {
                        callback.onSyncResult(false, false);
                    }
                } else if (callback != null) {
                    callback.onSyncResult(false, false);
                }
            }
        }).execute();
    }

    /**
     * 1-based: 1 is TOKYO, 2 LONDON, 3 NEWYORK and 4 SYDNEY.
     */
    public boolean isSessionEnabled(int index) {
        return this.sessionEnabled[index - 1];
    }

    /**
     * Fetches the signals the user has marked and replaces the STAT_INTEREST table with their ids,
     * keeping only items whose category is TechnicalAnalysis or TradingSignal. A non-zero service
     * status reports (false, null), and a non-200 status calls nothing.
     */
    public void loadLikeSignals(InterestCallback callback) {
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        StringBuilder authBuilder = StringUtils.newStringBuilder("Bearer ");
        request.headers.put("Authorization",
                StringUtils.buildBearer(ProfileFragment.currentUser, authBuilder));
        request.url = StringUtils.buildUrl(new StringBuilder(),
                ApplicationLoader.membersApiUrl, "getLikeSignalList");

        new ApiCall(this.context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                if (statusCode == 200) {
                    boolean success = AppHelpers.serviceStatus(responseBody).equals("0");
                    if (!success) {
                        if (callback != null) {
                            ((InterestCallback) callback).onInterestsLoaded(false, null);
                        }
                    } else {
                        // A parse error turns the list into null. The table is still cleared
                        // below, nothing is inserted, and the callback reports success with a null
                        // list.
                        ArrayList<String> likedSignals = new ArrayList<>();
                        try {
                            JSONObject root = new JSONObject(responseBody);
                            JSONArray array = root.getJSONArray("statusInterests");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                String category = item.getString("category");
                                if (category.equals("TechnicalAnalysis")
                                        || category.equals("TradingSignal")) {
                                    likedSignals.add(item.getString("signalId"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            likedSignals = null;
                        }

                        DatabaseHelper helper = DatabaseHelper.getInstance(
                                SettingsManager.this.context);
                        // The old rows are cleared before the inserts, so the table holds only the
                        // ids from this response.
                        helper.clearStatInterests(null);
                        if (likedSignals != null) {
                            for (String signal : likedSignals) {
                                ContentValues cv = new ContentValues();
                                cv.put("sig_id", signal);
                                helper.database.insert("STAT_INTEREST", null, cv);
                            }
                        }

                        if (callback != null) {
                            ((InterestCallback) callback).onInterestsLoaded(true, likedSignals);
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * When a cache entry exists under the settings URL, applies it with no request and then resets
     * the filter preferences. With no entry, it fetches the settings with no callback, and
     * loadPrivateSettings then resets preferences only for a guest or signed-out user.
     */
    public void loadCachedSettings() {
        CacheStore cacheStore = new CacheStore(this.context);
        String cached = cacheStore.load(
                ApplicationLoader.signalApiUrl + "getSettingsPrivate");

        if (cached != null) {
            AppHelpers.storeSettings(cached, this.context);
            this.resetPreferences();
        } else {
            this.loadPrivateSettings(null);
        }
    }

    /**
     * Writes the default filter preferences in a single apply, using the same defaults the
     * constructor falls back to, and starts a fresh country download with no callback. The fields
     * of this instance do not change, so isImportanceEnabled and the other readers keep returning
     * the old flags.
     */
    public final void resetPreferences() {
        SharedPreferences.Editor editor = this.prefs.edit();

        this.loadCountries(null);
        editor.putInt("minQuality", 0);
        editor.putInt("maxPip", 9);
        editor.putInt("minPip", 1);
        editor.putString("ecImportance", "2,3");
        editor.putString("ecReminder", "1");
        editor.putString("candleSize",
                CandleSize.S + "," + CandleSize.M + "," + CandleSize.L);
        editor.putString("session",
                AppHelpers.joinItems(Arrays.asList(Market.values())));
        editor.apply();
    }

    /**
     * Sends the whole filter state to the member service, and writes the same values to
     * preferences before the request goes out, so local state is kept even when the request fails.
     * Symbols, timeframes and pattern types come from the database, and countries come from
     * getCountries(true). Quality, pip, importance, reminder, session and candle values come from
     * this instance's fields. A non-zero service status or a failed request sets
     * saveInterestsPending, while status -4 only shows a toast.
     */
    public void saveUserSettings() {
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        StringBuilder authBuilder = StringUtils.newStringBuilder("Bearer ");
        request.headers.put("Authorization",
                StringUtils.buildBearer(ProfileFragment.currentUser, authBuilder));
        request.url = StringUtils.buildUrl(new StringBuilder(),
                ApplicationLoader.membersApiUrl, "saveUserSettings");

        // Each list parameter is first added with an empty value and then once for each id.
        request.addParam("symbolIds", "");
        request.addParam("symbolIdsNotify", "");
        ArrayList<Symbol> symbols = (ArrayList<Symbol>) this.database.getSymbols(false);
        for (Symbol symbol : symbols) {
            request.addParam("symbolIds", symbol.getId());
            if (symbol.isNotifying()) {
                request.addParam("symbolIdsNotify", symbol.getId());
            }
        }

        request.addParam("timeframeIds", "");
        request.addParam("timeframeIdsNotify", "");
        DatabaseHelper helper = this.database;
        ArrayList<Timeframe> timeframes = new ArrayList<>();
        // The where clause is built from show=1, and each row's notify column decides whether its
        // id also goes into timeframeIdsNotify.
        Cursor cursor = helper.database.query("timeframes", null,
                StringUtils.combineWhere("show=1", ""), null, null, null, null);
        while (cursor.moveToNext()) {
            Timeframe tf = new Timeframe();
            tf.setId(cursor.getInt(cursor.getColumnIndex("id")));
            tf.setName(cursor.getString(cursor.getColumnIndex("name")));
            tf.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            tf.setShow(cursor.getInt(cursor.getColumnIndex("show")) == 1);
            tf.setNotify(cursor.getInt(cursor.getColumnIndex("notify")) == 1);
            timeframes.add(tf);
        }
        cursor.close();
        ArrayList<Timeframe> allTimeframes = timeframes;
        for (Timeframe tf : allTimeframes) {
            request.addParam("timeframeIds", tf.getId());
            if (tf.isNotifying()) {
                request.addParam("timeframeIdsNotify", tf.getId());
            }
        }

        request.addParam("patternIds", "");
        request.addParam("patternIdsNotify", "");
        DatabaseHelper patternDb = this.database;
        ArrayList<Pattern> patterns = new ArrayList<>();
        // Only patternId and notify are selected, so show is set to true by hand; every row read
        // here matched show=1.
        Cursor patternCursor = patternDb.database.query("patternTypes",
                new String[]{"patternId", "notify"}, "show=1", null, null, null, null);
        while (patternCursor.moveToNext()) {
            Pattern p = new Pattern();
            p.setPatternId(patternCursor.getString(patternCursor.getColumnIndex("patternId")));
            p.setShow(true);
            p.setNotify(patternCursor.getInt(patternCursor.getColumnIndex("notify")) == 1);
            patterns.add(p);
        }
        patternCursor.close();
        for (Pattern p : patterns) {
            request.addParam("patternIds", p.getId());
            if (p.isNotifying()) {
                request.addParam("patternIdsNotify", p.getId());
            }
        }

        // Indexes are turned back into values here: minQualityIndex 2 sends "70", and maxPipIndex
        // 9 sends the last pipValues entry. An index outside its array throws before the request
        // is built further.
        request.params.put("minQuality", String.valueOf(qualityValues[this.minQualityIndex]));
        request.params.put("maxPip", String.valueOf(pipValues[this.maxPipIndex]));
        request.params.put("minPip", String.valueOf(pipValues[this.minPipIndex]));

        // Builds a comma list of enabled levels with no leading comma: flags [false, true, true]
        // give "2,3", and all false give an empty string.
        String importance = this.importanceEnabled[0] ? "1" : "";
        if (this.importanceEnabled[1]) {
            importance += importance.isEmpty() ? "2" : ",2";
        }
        if (this.importanceEnabled[2]) {
            importance += importance.isEmpty() ? "3" : ",3";
        }
        request.params.put("ecImportance", importance);

        String reminder = this.reminderEnabled[0] ? "1" : "";
        if (this.reminderEnabled[1]) {
            reminder += reminder.isEmpty() ? "2" : ",2";
        }
        if (this.reminderEnabled[2]) {
            reminder += reminder.isEmpty() ? "3" : ",3";
        }
        request.params.put("ecReminder", reminder);

        // Sessions and candle sizes are joined the same way in array order, so session flags
        // [true, false, true, false] give "TOKYO,NEWYORK".
        String sessions = this.sessionEnabled[0] ? "" + Market.TOKYO.name() : "";
        if (this.sessionEnabled[1]) {
            sessions += sessions.isEmpty() ? Market.LONDON.name()
                    : StringUtils.newStringBuilder(",").append(Market.LONDON.name()).toString();
        }
        if (this.sessionEnabled[2]) {
            sessions += sessions.isEmpty() ? Market.NEWYORK.name()
                    : StringUtils.newStringBuilder(",").append(Market.NEWYORK.name()).toString();
        }
        if (this.sessionEnabled[3]) {
            sessions += sessions.isEmpty() ? Market.SYDNEY.name()
                    : StringUtils.newStringBuilder(",").append(Market.SYDNEY.name()).toString();
        }

        String candleSizes = this.candleSizeEnabled[0] ? "" + CandleSize.VS.name() : "";
        if (this.candleSizeEnabled[1]) {
            candleSizes += candleSizes.isEmpty() ? CandleSize.S.name()
                    : StringUtils.newStringBuilder(",").append(CandleSize.S.name()).toString();
        }
        if (this.candleSizeEnabled[2]) {
            candleSizes += candleSizes.isEmpty() ? CandleSize.M.name()
                    : StringUtils.newStringBuilder(",").append(CandleSize.M.name()).toString();
        }
        if (this.candleSizeEnabled[3]) {
            candleSizes += candleSizes.isEmpty() ? CandleSize.L.name()
                    : StringUtils.newStringBuilder(",").append(CandleSize.L.name()).toString();
        }
        if (this.candleSizeEnabled[4]) {
            candleSizes += candleSizes.isEmpty() ? CandleSize.VL.name()
                    : StringUtils.newStringBuilder(",").append(CandleSize.VL.name()).toString();
        }

        // Country parameters are sent only when getCountries(true) returns at least one country;
        // otherwise both country keys are left out.
        ArrayList<CountryType> countries =
                (ArrayList<CountryType>) this.database.getCountries(true);
        if (!countries.isEmpty()) {
            request.addParam("ecCountry", "");
            request.addParam("ecCountryNotify", "");
            for (CountryType c : countries) {
                request.addParam("ecCountry", c.getId());
                if (c.isNotifying()) {
                    request.addParam("ecCountryNotify", c.getId());
                }
            }
        }

        request.params.put("candleSizes", candleSizes);
        request.params.put("sessions", sessions);

        // These strings use the same format the constructor parses, so a later instance rebuilds
        // the same flags.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("ecImportance", importance);
        editor.putString("ecReminder", reminder);
        editor.putString("candleSize", candleSizes);
        editor.putString("session", sessions);
        editor.putInt("minQuality", this.minQualityIndex);
        editor.putInt("maxPip", this.maxPipIndex);
        editor.putInt("minPip", this.minPipIndex);
        editor.apply();

        new ApiCall(this.context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                if (statusCode == 200) {
                    String statusCode2 = AppHelpers.serviceStatus(responseBody);
                    // A non-zero service status marks the save as pending. Status "0" stores the
                    // server's lastUpdate, so the next syncUserSettings treats the local copy as
                    // current.
                    if (!statusCode2.equals("0")) {
                        StringUtils.putPreference(
                                SettingsManager.this.prefs, "saveInterestsPending", true);
                    } else {
                        try {
                            JSONObject root = new JSONObject(responseBody);
                            SettingsManager.this.prefs.edit()
                                    .putLong("lastSettingUpdate", root.getLong("lastUpdate"))
                                    .apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (statusCode == -4) {
                    // Status -4 only shows a toast and does not set the pending flag.
                    Toast.makeText(SettingsManager.this.context,
                            "Settings not saved", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other non-200 status marks the save as pending.
                    StringUtils.putPreference(
                            SettingsManager.this.prefs, "saveInterestsPending", true);
                }
            }
        }).execute();
    }

    /**
     * index is 1-based in the same VS to VL order as isCandleSizeEnabled. Only the field changes
     * here; saveUserSettings later persists it.
     */
    public void setCandleSizeEnabled(int index, boolean enabled) {
        this.candleSizeEnabled[index - 1] = enabled;
    }

    /**
     * index is 1-based in TOKYO, LONDON, NEWYORK, SYDNEY order. Only the field changes until
     * saveUserSettings persists it.
     */
    public void setSessionEnabled(int index, boolean enabled) {
        this.sessionEnabled[index - 1] = enabled;
    }

    /**
     * Writes the show and notify flags of one item to the table chosen by the ordinal of its type:
     * 0 timeframes, 1 SYMBOLS, 2 patternTypes, 3 binaryPatterns, 4 binaryTypes, 5 countries. It
     * returns false when a symbol or country change is refused and true otherwise, including any
     * other ordinal, which writes nothing. The dispatch depends on the declaration order of the
     * type enum. Each case casts to its concrete class, so an item of another class throws
     * ClassCastException.
     */
    public boolean updateConfigurable(Configurable configurable, boolean enabled) {
        // Dispatch on the position of the configurable's type in its enum
        switch (configurable.getType().ordinal()) {
            // Timeframe rows are matched by numeric id appended straight into the where clause.
            case 0:
                DatabaseHelper helper = this.database;
                Timeframe tf = (Timeframe) configurable;
                ContentValues cv = new ContentValues();
                cv.put("show", tf.isShowing() ? 1 : 0);
                cv.put("notify", tf.isNotifying() ? 1 : 0);
                helper.database.update("timeframes", cv,
                        StringUtils.newStringBuilder("id=").append(tf.getId()).toString(), null);
                break;

            case 1:
                ArrayList<Symbol> currentSymbols =
                        (ArrayList<Symbol>) this.database.getSymbols(false);
                // found tells whether the item's id is already in the list returned by
                // getSymbols(false).
                boolean found = false;
                Iterator<Symbol> it = currentSymbols.iterator();
                while (it.hasNext()) {
                    Symbol s = it.next();
                    if (configurable.getId().equals(s.getId())) {
                        found = true;
                        break;
                    }
                }

                // Adding a symbol that is not yet shown is refused once the shown count reaches the
                // user's maximum. With no user the maximum is 3. Admin accounts are exempt.
                if (!found) {
                    // Example: with a level limit of 5 and five symbols in the list, a sixth is
                    // refused for a regular user.
                    int maxAllowed = ProfileFragment.currentUser != null
                            ? ProfileFragment.currentUser.getLevel().limit : 3;
                    if (currentSymbols.size() >= maxAllowed
                            && (ProfileFragment.currentUser == null
                            || ProfileFragment.currentUser.isGuest()
                            || !ProfileFragment.currentUser.getRole().equals("ADMIN"))) {
                        return false;
                    }
                }

                // An item already in the list is refused when it is the only entry, whatever flags
                // it carries, so one symbol always remains.
                if (found && currentSymbols.size() == 1) {
                    return false;
                }

                DatabaseHelper symHelper = this.database;
                Symbol s = (Symbol) configurable;
                cv = new ContentValues();
                cv.put("show", s.isShowing() ? 1 : 0);
                cv.put("notify", s.isNotifying() ? 1 : 0);
                symHelper.database.update("SYMBOLS", cv, "id=?",
                        new String[]{String.valueOf(s.getId())});
                break;

            case 2:
                DatabaseHelper catHelper = this.database;
                Pattern pt = (Pattern) configurable;
                cv = new ContentValues();
                cv.put("name", pt.getPatternName());
                cv.put("show", pt.isShowing() ? 1 : 0);
                cv.put("notify", pt.isNotifying() ? 1 : 0);
                catHelper.database.update("patternTypes", cv, "patternId=?",
                        new String[]{String.valueOf(pt.getId())});
                break;

            case 3:
                DatabaseHelper patHelper = this.database;
                BinaryPattern bp = (BinaryPattern) configurable;
                cv = new ContentValues();
                cv.put("name", bp.getName());
                cv.put("show", bp.isShowing() ? 1 : 0);
                cv.put("notify", bp.isNotifying() ? 1 : 0);
                patHelper.database.update("binaryPatterns", cv, "patternId=?",
                        new String[]{String.valueOf(bp.getId())});
                break;

            case 4:
                DatabaseHelper btHelper = this.database;
                BinaryType bt = (BinaryType) configurable;
                cv = new ContentValues();
                cv.put("name", bt.getName());
                cv.put("show", bt.isShowing() ? 1 : 0);
                cv.put("notify", bt.isNotifying() ? 1 : 0);
                btHelper.database.update("binaryTypes", cv, "id=?",
                        new String[]{String.valueOf(bt.getId())});
                break;

            // enabled is read only in this case. The limits below apply only when it is true; with
            // false, the row is written without checks.
            case 5:
                int activeCount;
                Cursor countryCursor = this.database.database.query(
                        "countries", null, "show=1", null, null, null, null);
                // The count reflects the table before this item's update.
                activeCount = countryCursor.getCount();
                countryCursor.close();

                if (enabled) {
                    if (configurable.isShowing()) {
                        // Showing a country is refused at 18 or more shown rows for anyone who is
                        // not a signed-in admin, so with 18 shown a 19th is rejected.
                        if (activeCount >= 18
                                && (ProfileFragment.currentUser == null
                                || ProfileFragment.currentUser.isGuest()
                                || !ProfileFragment.currentUser.getRole().equals("ADMIN"))) {
                            return false;
                        }
                    } else if (activeCount == 1) {
                        // An item that is not showing is refused when exactly one country is
                        // shown, which keeps the last one visible.
                        return false;
                    }
                }

                DatabaseHelper countryHelper = this.database;
                CountryType ct = (CountryType) configurable;
                cv = new ContentValues();
                cv.put("show", ct.isShowing() ? 1 : 0);
                cv.put("notify", ct.isNotifying() ? 1 : 0);
                countryHelper.database.update("countries", cv, "CountryId=?",
                        new String[]{String.valueOf(ct.getId())});
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Receives the liked signal ids from loadLikeSignals; after a parse error the list is null
     * even though success is true.
     */
    public interface InterestCallback {
        void onInterestsLoaded(boolean success, List<String> signalIds);
    }

    public interface ConfigListener {
    }

    public interface SettingsListener {
        void onStatRemoved(String signalId, int position, View statusView, View progressView);

        void onResult(String signalId, int position, int errorCode, View statusView, View progressView);
    }

    /**
     * Reports whether a settings or country request succeeded; loadCountries calls it only on
     * success.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * requested is true when the server answered with usable settings, and updated is true only
     * when those settings were newer and were applied.
     */
    public interface SyncCallback {
        void onSyncResult(boolean requested, boolean updated);
    }
}
