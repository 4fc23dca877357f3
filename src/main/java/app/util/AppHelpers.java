package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.database.DatabaseHelper;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.session.AdModelListener;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.obvetec.R;
import com.obvetec.model.Ad;
import com.obvetec.model.SignalModel;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.model.newsItem;
import com.obvetec.services.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's shared static helpers: banner ads, the service status of API replies, JSON to map and
 * list conversion, signal parsing, joins, the settings catalogue and input checks.
 *
 * JSON the helpers read:
 * <ul>
 * <li>Service status (serviceStatus): members-API replies carry {"error":"0"} on success,
 * otherwise {"error":"&lt;message for the user&gt;"}.</li>
 * <li>Banner (requestAd): GET adsAddress + "ad" with position and lang answers
 * {"bannerid":"7","imageUrl":"banners/7.png","url":"https://advertiser.example/"}, where
 * imageUrl is relative to adsAddress and url is the page the banner opens, or {} for no ad.
 * Clicks and impressions are POSTed to adsAddress + "click" / "impression" with id=bannerid.</li>
 * <li>Signals (parseSignal, parseSignals): a signal object, or an array of them, with the
 * SignalModel property names: id, patternID, thumbUrl, title, category, timeframName, signalTime, signalUpdateTime,
 * patternTime (ms), quality, timeframeId, symbol, accessLevel, bullish, wasBullish, status (a
 * SignalStatus name), timezone. Other keys are ignored.</li>
 * <li>News (parseNewsItems): an array of {id, title, content, excerpt, thumb, catId, date,
 * postlink}.</li>
 * <li>Settings catalogue (storeSettings): {"SYMBOLS":[…],"timeframes":[…],"patternTypes":[…],
 * "binaryPatterns":[…],"binaryTypes":[…],"TechnicalAnalysis":["ALL",…],"TradingSignal":[…]}.
 * Each row's keys are the table's column names (booleans stand for 1/0); show and notify are the
 * defaults for rows not stored yet. The two lists are the signal page keys.</li>
 * <li>Saved bundle (restoreBundle): a JSON object of string extras.</li>
 * </ul>
 */
public class AppHelpers {

    public static final ObjectMapper signalMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The country passed to Lingver with the language: none.
     */
    public static String localeCountry() {
        return "";
    }

    // ---------------------------------------------------------------- banner ads

    /**
     * Requests the banner for the position and hands it to the listener (null when there is none
     * or the request fails).
     */
    public static void requestAd(final AdModelListener listener, BannerPosition position, Context context) {
        ApiRequest request = new ApiRequest();
        request.url = ApplicationLoader.adsAddress + "ad";
        request.params.put("position", position.name());
        request.params.put("lang", ApplicationLoader.language);
        new ApiCall(context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int result, String body) {
                listener.onAdReceived(result == 200 ? parseAd(body) : null);
            }
        }).execute();
    }

    public static Ad parseAd(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (!json.has("imageUrl"))
                return null;
            Ad ad = new Ad(json.getString("url"), null, null);
            ad.setBannerid(json.getString("bannerid"));
            ad.setImageUrl(json.getString("imageUrl"));
            return ad;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Records a click on the ad.
     */
    public static void recordAdClick(Ad ad, Context context) {
        trackAd(ad, "click", context);
    }

    /**
     * Records that the ad was shown.
     */
    public static void recordAdImpression(Ad ad, Context context) {
        trackAd(ad, "impression", context);
    }

    public static void trackAd(Ad ad, String event, Context context) {
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = ApplicationLoader.adsAddress + event;
        request.params.put("id", ad.getBannerid());
        new ApiCall(context, request, null).execute();
    }

    // ---------------------------------------------------------------- API replies

    /**
     * The service status of a reply: "0" on success, otherwise the server's message. A reply
     * without a status is returned as it is, a missing one as "".
     */
    public static String serviceStatus(String body) {
        if (body == null)
            return "";
        try {
            return new JSONObject(body).getString("error");
        } catch (JSONException e) {
            return body;
        }
    }

    /**
     * A JSON object as a map of strings: nested objects and arrays as their JSON text, numbers and
     * booleans as text. Unparsable JSON gives an empty map.
     */
    public static Map<String, String> parseStringMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * A JSON object as a map of its values as parsed (see toMap). Unparsable JSON gives an empty map.
     */
    public static Map<String, Object> parseMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * The object's values as org.json gives them: String, Integer, Long, Double, Boolean,
     * JSONObject, JSONArray or JSONObject.NULL.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.opt(key));
        }
        return map;
    }

    /**
     * An array of objects as a list of maps (see toMap).
     */
    public static List<Map<String, Object>> toMapList(JSONArray array) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(toMap(array.optJSONObject(i)));
        return list;
    }

    /**
     * The elements of a JSON array as parsed (objects stay JSONObject). Unparsable JSON gives an
     * empty list.
     */
    public static List<Object> parseJsonArray(String json) {
        List<Object> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                list.add(array.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A JSON array of strings. Unparsable JSON gives an empty list.
     */
    public static List<String> parseList(String json) {
        try {
            return toStrings(new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<String> toStrings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getString(i));
        return list;
    }

    // ---------------------------------------------------------------- signals and news

    /**
     * One signal, or null when the JSON is not one.
     */
    public static SignalModel parseSignal(String json) {
        try {
            return signalMapper.readValue(json, SignalModel.class);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A list of signals, or null when the JSON is not one.
     */
    public static List<SignalModel> parseSignals(String json) {
        try {
            CollectionType type = signalMapper.getTypeFactory().constructCollectionType(List.class, SignalModel.class);
            return signalMapper.readValue(json, type);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The news items of a list reply; null when there is no reply or it is not a list. Each item
     * keeps its own JSON text.
     */
    public static List<newsItem> parseNewsItems(String json) {
        if (json == null)
            return null;
        try {
            JSONArray array = new JSONArray(json);
            List<newsItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                items.add(newsItemOf(array.getJSONObject(i)));
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static newsItem newsItemOf(JSONObject o) {
        return new newsItem(o.optString("id"), o.optString("title"), o.optString("content"), o.optString("excerpt"),
                o.optString("thumb"), o.optString("catId"), o.optString("date"), o.optString("postlink"), o.toString());
    }

    // ---------------------------------------------------------------- joins

    /**
     * The items' text joined with ",".
     */
    public static String joinItems(List<?> items) {
        return TextUtils.join(",", items);
    }

    public static String joinIds(String[] ids, char separator) {
        return TextUtils.join(String.valueOf(separator), ids);
    }

    public static String joinNumbers(int[] numbers, char separator) {
        StringBuilder joined = new StringBuilder();
        for (int number : numbers) {
            if (joined.length() > 0)
                joined.append(separator);
            joined.append(number);
        }
        return joined.toString();
    }

    // ---------------------------------------------------------------- stored state

    /**
     * The Bundle saved under key as a JSON object of string extras, or null when none is saved.
     */
    public static Bundle restoreBundle(SharedPreferences prefs, String key) {
        String saved = prefs.getString(key, null);
        if (saved == null)
            return null;
        try {
            JSONObject extras = new JSONObject(saved);
            Bundle bundle = new Bundle();
            Iterator<String> names = extras.keys();
            while (names.hasNext()) {
                String name = names.next();
                bundle.putString(name, extras.getString(name));
            }
            return bundle;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the settings catalogue (getSettingsPrivate, shape above) in the filter tables and the
     * signal page keys in the preferences.
     */
    public static void storeSettings(String json, Context context) {
        try {
            JSONObject settings = new JSONObject(json);
            SQLiteDatabase db = DatabaseHelper.getInstance(context).database;
            storeRows(db, "SYMBOLS", "id", settings.getJSONArray("SYMBOLS"));
            storeRows(db, "timeframes", "id", settings.getJSONArray("timeframes"));
            storeRows(db, "patternTypes", "patternId", settings.getJSONArray("patternTypes"));
            storeRows(db, "binaryPatterns", "patternId", settings.getJSONArray("binaryPatterns"));
            storeRows(db, "binaryTypes", "id", settings.getJSONArray("binaryTypes"));
            context.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit()
                    .putString("TechnicalAnalysis", joinItems(toStrings(settings.getJSONArray("TechnicalAnalysis"))))
                    .putString("TradingSignal", joinItems(toStrings(settings.getJSONArray("TradingSignal"))))
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows already stored get the catalogue's columns and keep the user's show and notify
     * choices; new rows are inserted whole.
     */
    public static void storeRows(SQLiteDatabase db, String table, String idColumn, JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            Iterator<String> columns = row.keys();
            while (columns.hasNext()) {
                String column = columns.next();
                if (!column.equals("show") && !column.equals("notify"))
                    putColumn(values, column, row.get(column));
            }
            if (db.update(table, values, idColumn + "=?", new String[]{row.getString(idColumn)}) == 0) {
                values.put("show", row.optBoolean("show") ? 1 : 0);
                values.put("notify", row.optBoolean("notify") ? 1 : 0);
                db.insert(table, null, values);
            }
        }
    }

    public static void putColumn(ContentValues values, String column, Object value) {
        if (value instanceof Boolean)
            values.put(column, (Boolean) value ? 1 : 0);
        else if (value == null || value == JSONObject.NULL)
            values.putNull(column);
        else
            values.put(column, String.valueOf(value));
    }

    // ---------------------------------------------------------------- input checks

    /**
     * True when the field holds a number. Otherwise the error view shows why and false is
     * returned.
     */
    public static boolean isValidDecimal(EditText field, TextView error, Context context) {
        try {
            Double.parseDouble(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            showError(error, context.getString(R.string.TTErrDecimal));
            return false;
        }
    }

    /**
     * True when the field holds a whole number. Otherwise the error view shows why and false is
     * returned.
     */
    public static boolean isValidInteger(EditText field, TextView error, Context context) {
        try {
            Integer.parseInt(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            showError(error, context.getString(R.string.TTErrInteger));
            return false;
        }
    }

    public static void showError(TextView error, String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Options for the ad SDK's init: none beyond its defaults.
     */
    public static Bundle getAdOptions() {
        return new Bundle();
    }
}
