// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the database of the push apps' status
// changes (table PushAppStatus). Callers hold the lock while they use it and close it afterwards.
package app.push.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BindInfoReader extends SQLiteOpenHelper {
    public static final Object lock = new Object();

    private BindInfoReader(Context context) {
        super(context, "pushinfo.db", null, 1);
    }

    public static SQLiteDatabase openDatabase(Context context) {
        try {
            return new BindInfoReader(context.getApplicationContext()).getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PushAppStatus (actionName TEXT, pkgName TEXT, timeStamp INTEGER, versionCode INTEGER,"
                + " versionName TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
