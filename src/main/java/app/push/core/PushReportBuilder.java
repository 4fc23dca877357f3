/*
 * Builds a JSON array string that summarises recorded push activity for a time window, by reading
 * three SQLite tables and regrouping their rows. AppInfo rows, PushBehavior rows inside the window
 * and all PushAppStatus rows are loaded into AppInfoRecord and PushBehaviorRecord lists, each read
 * under its database's lock. The status rows are appended to the behavior list, so both kinds are
 * routed by the prefix of actionName into per-package message, result and status lists, a crash
 * list and an event list. These are then written as one object per AppInfo row, objects for
 * status-only packages, and separate event and crash objects. The result is null when the
 * PushBehavior database cannot be opened, an empty string when nothing was produced, and otherwise
 * the array's text.
 */
package app.push.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.push.core.db.BindInfoReader;
import app.push.core.db.CacheDatabase;

/**
 * Apart from the stored context it keeps no state between calls; each call to buildReportJson
 * opens and closes the database handles it reads from.
 */
public final class PushReportBuilder {
    public static volatile PushReportBuilder instance;
    /**
     * Holds the application context set by the constructor; it is passed to both openDatabase
     * helpers on every call.
     */
    public Context context = null;

    public PushReportBuilder(Context context) {
        // Keeping the application context rather than the caller's means the builder does not hold
        // on to a shorter-lived component such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * endTime is exclusive and startTime inclusive, and both apply only to PushBehavior rows;
     * AppInfo and PushAppStatus are read in full. maxCount caps how many records are routed only
     * when the PushBehavior row count exceeds it.
     */
    public String buildReportJson(long endTime, long startTime, int maxCount) {
        JSONArray result = new JSONArray();

        ArrayList<AppInfoRecord> appInfos;
        // The cache database is opened, read and closed while holding CacheDatabase.lock, so this
        // read cannot overlap other code synchronising on the same lock.
        synchronized (CacheDatabase.lock) {
            SQLiteDatabase database = CacheDatabase.openDatabase(this.context);
            if (database == null) {
                // A null appInfos later skips every per-app object and every status-only object,
                // while event and crash objects are still emitted.
                appInfos = null;
            } else {
                appInfos = new ArrayList<>();
                Cursor cursor = null;
                // Any exception while reading ends the loop silently and keeps the rows read so
                // far; the finally block still closes the cursor and the database.
                try {
                    cursor = database.rawQuery("SELECT * FROM AppInfo;", null);
                    while (cursor.moveToNext()) {
                        AppInfoRecord appInfo = new AppInfoRecord();
                        appInfo.appId = cursor.getString(cursor
                                .getColumnIndex("appid"));
                        appInfo.appType = cursor.getInt(cursor
                                .getColumnIndex("appType"));
                        appInfo.packageName = cursor.getString(cursor
                                .getColumnIndex("packageName"));
                        appInfo.appName = cursor.getString(cursor
                                .getColumnIndex("appName"));
                        appInfo.cFrom = cursor.getString(cursor
                                .getColumnIndex("cFrom"));
                        appInfo.versionCode = cursor.getInt(cursor
                                .getColumnIndex("versionCode"));
                        appInfo.versionName = cursor.getString(cursor
                                .getColumnIndex("versionName"));
                        appInfo.integratedPushVersion = cursor.getInt(cursor
                                .getColumnIndex("intergratedPushVersion"));
                        appInfos.add(appInfo);
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    database.close();
                }
            }
        }

        ArrayList<ActionEvent> actionEvents = new ArrayList<>();
        HashMap<String, List<MessageAction>> messageActions = new HashMap<>();
        HashMap<String, List<ResultAction>> resultActions = new HashMap<>();
        HashMap<String, List<AppStatusAction>> appStatusActions = new HashMap<>();
        ArrayList<CrashAction> crashActions = new ArrayList<>();

        ArrayList<PushBehaviorRecord> behaviors;
        synchronized (CacheDatabase.lock) {
            SQLiteDatabase database = CacheDatabase.openDatabase(this.context);
            if (database == null) {
                // A null here makes the method return null once the status read is done, even if
                // the other tables could be read.
                behaviors = null;
            } else {
                behaviors = new ArrayList<>();
                // Half-open window: with startTime 1000 and endTime 2000, a row stamped 1000 is
                // read and one stamped 2000 is not. At most 1500 rows come back, and with no ORDER
                // BY, SQLite decides which rows fill that cap.
                String query = "SELECT * FROM PushBehavior WHERE timeStamp < " + endTime
                        + " AND timeStamp >= " + startTime
                        + " LIMIT 1500;";
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(query, null);
                    while (cursor.moveToNext()) {
                        PushBehaviorRecord behavior = new PushBehaviorRecord();
                        cursor.getInt(cursor.getColumnIndex("actionId"));
                        behavior.actionName = cursor.getString(cursor.getColumnIndex("actionName"));
                        behavior.appId = cursor.getString(cursor.getColumnIndex("appid"));
                        behavior.channel = cursor.getString(cursor.getColumnIndex("channel"));
                        behavior.errorCode = cursor.getInt(cursor.getColumnIndex("errorCode"));
                        behavior.errorMsg = cursor.getString(cursor.getColumnIndex("errorMsg"));
                        behavior.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                        behavior.msgLen = cursor.getInt(cursor.getColumnIndex("msgLen"));
                        behavior.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                        behavior.networkStatus = cursor.getString(cursor.getColumnIndex("networkStatus"));
                        behavior.openByPackageName = cursor.getString(cursor.getColumnIndex("openByPackageName"));
                        behavior.requestId = cursor.getString(cursor.getColumnIndex("requestId"));
                        behavior.stableHeartInterval = cursor.getInt(cursor.getColumnIndex("stableHeartInterval"));
                        behavior.timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                        behavior.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        behaviors.add(behavior);
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    database.close();
                }
            }
        }

        ArrayList<PushBehaviorRecord> appStatuses = null;
        // Both the BindInfoReader class monitor and its lock object are held for the whole open,
        // query and close sequence.
        synchronized (BindInfoReader.class) {
            synchronized (BindInfoReader.lock) {
                SQLiteDatabase database = BindInfoReader.openDatabase(this.context);
                if (database != null) {
                    appStatuses = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        // Rows come newest first, so once appended, each package's entries from
                        // this table run from newest to oldest.
                        cursor = database.query("PushAppStatus", null, null, null, null, null,
                                "timeStamp DESC");
                        // An empty cursor skips the column lookups; the indices are resolved once
                        // because every row has the same layout.
                        if (cursor != null && cursor.getCount() > 0) {
                            int actionNameIndex = cursor.getColumnIndex("actionName");
                            int packageNameIndex = cursor.getColumnIndex("pkgName");
                            int timeStampIndex = cursor.getColumnIndex("timeStamp");
                            int versionCodeIndex = cursor.getColumnIndex("versionCode");
                            int versionNameIndex = cursor.getColumnIndex("versionName");
                            int statusIndex = cursor.getColumnIndex("status");
                            while (cursor.moveToNext()) {
                                PushBehaviorRecord status = new PushBehaviorRecord();
                                status.actionName = cursor.getString(actionNameIndex);
                                status.packageName = cursor.getString(packageNameIndex);
                                status.timeStamp = cursor.getLong(timeStampIndex);
                                status.versionCode = cursor.getInt(versionCodeIndex);
                                status.versionName = cursor.getString(versionNameIndex);
                                status.status = cursor.getInt(statusIndex);
                                appStatuses.add(status);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        database.close();
                    }
                }
            }
        }

        // Only the PushBehavior read decides between null and a string; failed AppInfo or
        // PushAppStatus reads just leave their sections out.
        if (behaviors == null) {
            return null;
        }
        int count = 0;
        // Only count entries when there are more behaviors than the requested maximum
        boolean limited = behaviors.size() > maxCount;
        // limited was computed before this append, so it reflects PushBehavior rows only, but once
        // it is true the appended status rows also count toward maxCount.
        if (appStatuses != null) {
            behaviors.addAll(appStatuses);
        }

        // The first pass routes records by the first two characters of actionName. Records with
        // other prefixes, including "03", add nothing here but still advance count when limited.
        // Example: maxCount 100 with 150 PushBehavior rows gives limited true, and the loop stops
        // after the first 100 records of the combined list.
        for (PushBehaviorRecord behavior : behaviors) {
            if (behavior.actionName.startsWith("01")) {
                // A package's list is created the first time that package is seen, so later
                // records of the same package append to it.
                if (!messageActions.containsKey(behavior.packageName)) {
                    messageActions.put(behavior.packageName, new ArrayList<MessageAction>());
                }
                List<MessageAction> actions = messageActions.get(behavior.packageName);
                if (actions != null) {
                    MessageAction messageAction = new MessageAction(behavior.baseInfo());
                    messageAction.msgType = behavior.msgType;
                    messageAction.msgId = behavior.msgId;
                    messageAction.msgLen = behavior.msgLen;
                    String openByPackageName = behavior.openByPackageName;
                    // An empty or null openByPackageName leaves the MessageAction's own value
                    // untouched.
                    if (!TextUtils.isEmpty(openByPackageName)) {
                        messageAction.openByPackageName = openByPackageName;
                    }
                    actions.add(messageAction);
                }
            } else if (behavior.actionName.startsWith("02")) {
                if (!resultActions.containsKey(behavior.packageName)) {
                    resultActions.put(behavior.packageName, new ArrayList<ResultAction>());
                }
                List<ResultAction> actions = resultActions.get(behavior.packageName);
                if (actions != null) {
                    ResultAction resultAction = new ResultAction(behavior.baseInfo());
                    resultAction.errorMsg = behavior.errorMsg;
                    resultAction.requestId = behavior.requestId;
                    resultAction.channel = behavior.channel;
                    actions.add(resultAction);
                }
            } else if (behavior.actionName.startsWith("05")) {
                if (!appStatusActions.containsKey(behavior.packageName)) {
                    appStatusActions.put(behavior.packageName, new ArrayList<AppStatusAction>());
                }
                List<AppStatusAction> actions = appStatusActions.get(behavior.packageName);
                if (actions != null) {
                    AppStatusAction appStatusAction = new AppStatusAction(behavior.baseInfo());
                    appStatusAction.packageName = behavior.packageName;
                    appStatusAction.versionName = behavior.versionName;
                    appStatusAction.versionCode = behavior.versionCode;
                    appStatusAction.status = behavior.status;
                    actions.add(appStatusAction);
                }
            } else if (behavior.actionName.startsWith("04")) {
                // Crash records go into one flat list rather than being grouped by package.
                CrashAction crashAction = new CrashAction(behavior.baseInfo());
                crashAction.errorMsg = behavior.errorMsg;
                crashActions.add(crashAction);
            }
            // count moves only when limited; without a limit every record is routed whatever
            // maxCount is.
            if (limited && ++count >= maxCount) {
                break;
            }
        }

        // When limited, the first pass has left count at or above maxCount, so this second pass
        // for "03" records runs only in the unlimited case, where count is still 0. Example: 80
        // PushBehavior rows, 30 status rows and maxCount 100 give limited false, so all 110
        // records are scanned in both passes.
        if (count < maxCount) {
            for (PushBehaviorRecord behavior : behaviors) {
                if (behavior.actionName.startsWith("03")) {
                    ActionEvent actionEvent = new ActionEvent(behavior.baseInfo());
                    actionEvent.stableHeartInterval = behavior.stableHeartInterval;
                    actionEvent.errorMsg = behavior.errorMsg;
                    actionEvent.msgId = behavior.msgId;
                    actionEvent.openByPackageName = behavior.openByPackageName;
                    actionEvents.add(actionEvent);
                }
                if (limited && ++count >= maxCount) {
                    break;
                }
            }
        }

        try {
            // Events are gathered under a single object with a fixed app_appid literal, not one
            // per package.
            if (actionEvents.size() > 0) {
                JSONObject eventObject = new JSONObject();
                eventObject.put("app_appid", "9527");
                JSONArray actionArray = new JSONArray();
                for (ActionEvent actionEvent : actionEvents) {
                    actionArray.put(actionEvent.toJson());
                }
                eventObject.put("push_action", actionArray);
                result.put(eventObject);
            }

            // Each AppInfo row becomes one object. Its push_action array joins that package's
            // message, result and status actions in that order, and is left out when all three are
            // empty.
            if (appInfos != null) {
                for (AppInfoRecord appInfo : appInfos) {
                    JSONObject appObject = appInfo.toJson();
                    JSONArray actionArray = new JSONArray();
                    List<MessageAction> messages = messageActions.get(appInfo.packageName);
                    List<ResultAction> results = resultActions.get(appInfo.packageName);
                    List<AppStatusAction> statuses = appStatusActions.get(appInfo.packageName);
                    try {
                        if (messages != null && messages.size() != 0) {
                            for (MessageAction messageAction : messages) {
                                actionArray.put(messageAction.toJson());
                            }
                        }
                        if (results != null && results.size() != 0) {
                            for (ResultAction resultAction : results) {
                                actionArray.put(resultAction.toJson());
                            }
                        }
                        if (statuses != null) {
                            for (AppStatusAction appStatusAction : statuses) {
                                // Removing the package after emitting its statuses changes only
                                // the map, not the list being iterated. What remains in the map
                                // afterwards are the packages with no AppInfo row, handled by the
                                // loop below.
                                if (appStatusAction.packageName.equals(appInfo.packageName)) {
                                    actionArray.put(appStatusAction.toJson());
                                    appStatusActions.remove(appInfo.packageName);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // A JSONException while appending actions drops only the actions not yet added
                    // for this app; the app object is still written.
                    if (actionArray.length() > 0) {
                        // A JSONException from this put is not caught locally. It reaches the
                        // outer handler, which returns the objects built so far without any crash
                        // object.
                        appObject.put("push_action", actionArray);
                    }
                    result.put(appObject);
                }

                // Status actions of packages without an AppInfo entry are reported on their own
                for (String packageName : appStatusActions.keySet()) {
                    // A failure for one package is swallowed, so the remaining packages are still
                    // written.
                    try {
                        List<AppStatusAction> statuses = appStatusActions.get(packageName);
                        JSONArray actionArray = new JSONArray();
                        AppStatusAction lastStatus = null;
                        if (statuses != null) {
                            for (AppStatusAction appStatusAction : statuses) {
                                lastStatus = appStatusAction;
                                actionArray.put(appStatusAction.toJson());
                            }
                        }
                        // The entry appended last supplies the version fields. When PushAppStatus
                        // rows exist for the package, that is the oldest of them, because they
                        // were read newest first. These objects carry the fixed app_type 10.
                        if (lastStatus != null) {
                            JSONObject appObject = new JSONObject();
                            appObject.put("app_type", 10);
                            appObject.put("app_package_name", lastStatus.packageName);
                            appObject.put("app_vercode", lastStatus.versionCode);
                            appObject.put("app_vername", lastStatus.versionName);
                            if (actionArray.length() > 0) {
                                appObject.put("push_action", actionArray);
                            }
                            result.put(appObject);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (JSONException e) {
            // Returning here skips the crash section below.
            return result.length() == 0 ? "" : result.toString();
        }

        // Crash actions are written last as one object with its own fixed app_appid literal, even
        // when appInfos is null; a JSONException here drops only that object.
        try {
            if (crashActions.size() > 0) {
                JSONObject crashObject = new JSONObject();
                crashObject.put("app_appid", "9528");
                JSONArray crashArray = new JSONArray();
                for (CrashAction crashAction : crashActions) {
                    crashArray.put(crashAction.toJson());
                }
                crashObject.put("crash_info", crashArray);
                result.put(crashObject);
            }
        } catch (JSONException e) {
        }
        // An array with no objects is reported as an empty string rather than "[]".
        return result.length() == 0 ? "" : result.toString();
    }
}
