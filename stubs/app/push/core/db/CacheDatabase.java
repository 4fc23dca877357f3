// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the push statistics database (tables
// PushBehavior and AppInfo). Callers hold the lock while they use it and close it afterwards.
package app.push.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabase extends SQLiteOpenHelper {
    public static final Object lock = new Object();

    private CacheDatabase(Context context) {
        super(context, "pushstat.db", null, 1);
    }

    public static SQLiteDatabase openDatabase(Context context) {
        try {
            return new CacheDatabase(context.getApplicationContext()).getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PushBehavior (actionId INTEGER PRIMARY KEY AUTOINCREMENT, actionName TEXT, timeStamp INTEGER,"
                + " networkStatus TEXT, errorMsg TEXT, appid TEXT, channel TEXT, errorCode INTEGER, msgId TEXT, msgLen INTEGER,"
                + " msgType INTEGER, openByPackageName TEXT, requestId TEXT, stableHeartInterval INTEGER, packageName TEXT)");
        db.execSQL("CREATE TABLE AppInfo (appid TEXT, appType INTEGER, packageName TEXT, appName TEXT, cFrom TEXT,"
                + " versionCode INTEGER, versionName TEXT, intergratedPushVersion INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
