/*
 * Keeps the app's local SQLite store behind one shared helper. getInstance builds a single
 * instance on the application context; its constructor loads or creates the per-install AES key
 * and opens the writable database, which creates every table on first open. Signals come in
 * through syncSignals, saveSignal or insertSignal, which all build their columns with
 * signalValues, and are read back newest first through getSignals and readSignal. The filter
 * tables (symbols, timeframes, pattern types, countries) are read as lists, and setFlags rewrites
 * their show or notify flags across the whole table. The batch writes syncSignals,
 * insertEducations, setFlags and saveEvents each run in one transaction, so a failure part way
 * rolls the whole batch back.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import app.model2.ContentSection;
import app.util.AesCipher;

import com.obvetec.model.Configurable;
import com.obvetec.model.PatternGroup;
import com.obvetec.model.SignalModel;
import com.obvetec.model.Symbol;
import com.obvetec.model.Timeframe;
import com.obvetec.model.User;
import com.obvetec.model.economicCalendar.CountryType;
import com.obvetec.model.economicCalendar.Row;
import com.obvetec.model.enums.PatternCategory;
import com.obvetec.model.enums.SignalStatus;
import com.obvetec.model.newsCat;
import com.obvetec.model.template.Education;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's single SQLite database: signal cache, filter and settings tables, the signed-in USER
 * row (tokens AES-encrypted with {@link #secretKey}), the HTTP cache index, educations, news
 * categories and economic-calendar events.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens this file in the app's database directory; with version 1, onCreate
     * runs only when the file does not exist yet.
     */
    public static final String DATABASE_NAME = "main.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * AES key for the token columns of USER (see AesCipher). Each install makes its own at random
     * and keeps it in the private preferences; it is set when the first instance is built.
     */
    public static byte[] secretKey;

    /**
     * Set lazily by getInstance; every caller then shares one helper and its one open connection.
     */
    public static DatabaseHelper instance;

    /**
     * Opened writable in the constructor and kept open for the helper's lifetime; every query and
     * write below goes through it.
     */
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Mode 0 is Context.MODE_PRIVATE, so the stored key sits in preferences only this app can
        // read.
        SharedPreferences prefs = context.getSharedPreferences("PFPref", 0);
        String storedKey = prefs.getString("dbKey", null);
        // First run only: 16 random bytes give a 128-bit AES key, Base64-encoded without line
        // breaks so the string decodes back to exactly the same bytes below.
        if (storedKey == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            storedKey = Base64.encodeToString(key, Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before any token is encrypted
            // with it; tokens stored under a key that is later lost could not be decrypted.
            prefs.edit().putString("dbKey", storedKey).commit();
        }
        // Every construction reloads the same stored key, so building the helper again leaves
        // secretKey unchanged.
        secretKey = Base64.decode(storedKey, Base64.NO_WRAP);
        // Opening writable triggers onCreate on the first run, so every table exists before any
        // method below is called.
        database = getWritableDatabase();
    }

    /**
     * Synchronized so two threads racing on first use cannot build two helpers; keeping the
     * application context means the static instance does not hold on to an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Signal's key is (GID, category) with no conflict clause, so a plain insert of a known
        // signal fails instead of replacing it; the save methods therefore update first and insert
        // only when no row matched.
        db.execSQL("CREATE TABLE Signal (GID TEXT NOT NULL, category TEXT NOT NULL, patternID TEXT, title TEXT, symbol TEXT, "
                + "timeframeId INTEGER, timeframeName TEXT, quality INTEGER, accessLevel TEXT, status TEXT, "
                + "isBullish INTEGER, wasBullish INTEGER, thumbUrl TEXT, timezone INTEGER, notify INTEGER, "
                + "stime INTEGER, update_datetime INTEGER, ptime INTEGER, dbtime INTEGER, exptime INTEGER, "
                + "read INTEGER DEFAULT 0, JSON TEXT, PRIMARY KEY (GID, category))");
        // USER has no key or unique column; saveUser keeps it at one row by deleting before it
        // inserts.
        db.execSQL("CREATE TABLE USER (_id INTEGER, username TEXT, firstname TEXT, lastname TEXT, nationality INTEGER, "
                + "residence INTEGER, mobile TEXT, email TEXT, referral TEXT, city TEXT, phone TEXT, skype TEXT, "
                + "viber TEXT, icq TEXT, yahooid TEXT, linkedin TEXT, line TEXT, whatsapp TEXT, token TEXT, "
                + "refreshToken TEXT, isguest INTEGER, social TEXT, socialId TEXT, socialToken TEXT, "
                + "socialProfile TEXT, socialPic TEXT, brokerName TEXT, hasMail INTEGER, role TEXT, usrLvl TEXT)");
        // One row per key: saving a key again replaces its row.
        db.execSQL("CREATE TABLE cache (ckey TEXT UNIQUE ON CONFLICT REPLACE, subject TEXT, content TEXT, label TEXT)");
        // One access level per pattern type and timeframe: a second row for the same pair replaces
        // the first, which is why getAccessLevels can map each tmid to a single value.
        db.execSQL("CREATE TABLE accessLevel (patternType TEXT, tmid INTEGER, acllevel INTEGER, "
                + "UNIQUE (patternType, tmid) ON CONFLICT REPLACE)");
        // The filter tables replace on a duplicate id, so reloading them overwrites rows instead
        // of piling them up; show and notify hold 1 or 0.
        db.execSQL("CREATE TABLE countries (CountryId TEXT PRIMARY KEY ON CONFLICT REPLACE, name TEXT, show INTEGER, notify INTEGER)");
        db.execSQL("CREATE TABLE timeframes (id INTEGER PRIMARY KEY ON CONFLICT REPLACE, name TEXT, duration INTEGER, "
                + "show INTEGER, notify INTEGER)");
        db.execSQL("CREATE TABLE SYMBOLS (id TEXT PRIMARY KEY ON CONFLICT REPLACE, name TEXT, cat TEXT, catid TEXT, "
                + "seq INTEGER, show INTEGER, notify INTEGER)");
        db.execSQL("CREATE TABLE patternTypes (patternId TEXT PRIMARY KEY ON CONFLICT REPLACE, name TEXT, show INTEGER, "
                + "notify INTEGER, patterngroupId TEXT, patterngroup TEXT, WatchTechnical INTEGER, WatchTrading INTEGER, "
                + "WatchCallput INTEGER, WatchHigherLower INTEGER, WatchTouch INTEGER, WatchNotouch INTEGER, Watch60 INTEGER)");
        db.execSQL("CREATE TABLE binaryPatterns (patternId TEXT PRIMARY KEY ON CONFLICT REPLACE, name TEXT, pattern TEXT, "
                + "patternGroup TEXT, show INTEGER, notify INTEGER)");
        db.execSQL("CREATE TABLE binaryTypes (id TEXT PRIMARY KEY ON CONFLICT REPLACE, name TEXT, show INTEGER, notify INTEGER)");
        // A set of signal ids: adding an id that is already stored leaves one row.
        db.execSQL("CREATE TABLE STAT_INTEREST (sig_id TEXT UNIQUE ON CONFLICT REPLACE)");
        // educationObject holds the whole serialized record that getEducation returns.
        db.execSQL("CREATE TABLE educations (educationId INTEGER, educationTitle TEXT, educationCat INTEGER, "
                + "educationLang TEXT, educationPoster TEXT, educationSession INTEGER, educationDuration TEXT, "
                + "educationThumb TEXT, educationVideo TEXT, educationObject BLOB, "
                + "UNIQUE (educationId, educationLang) ON CONFLICT REPLACE)");
        // newscats and ec have no unique constraint, so saving the same rows twice stores them
        // twice.
        db.execSQL("CREATE TABLE newscats (id TEXT, type INTEGER, parent TEXT, root TEXT, label TEXT, isinterested INTEGER)");
        db.execSQL("CREATE TABLE ec (id INTEGER, Event TEXT, Country TEXT, CountryId TEXT, Flag TEXT, Currency TEXT, "
                + "Imp INTEGER, Actual TEXT, Forecast TEXT, Previous TEXT, ActualType TEXT, Revised TEXT, Date INTEGER, "
                + "EventType TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- signals

    /**
     * Stores a page of signals: known ones (same GID and category) are updated, new ones are
     * inserted unread. Returns the number of inserted signals per category.
     */
    public Map<String, Integer> syncSignals(List<SignalModel> signals) {
        // Both known categories start at 0 so callers see them even when nothing new arrived; any
        // other category appears only after its first insert. Example: a page with two new
        // TechnicalAnalysis signals and one already stored gives {TechnicalAnalysis=2,
        // TradingSignal=0}.
        Map<String, Integer> unread = new HashMap<>();
        unread.put("TechnicalAnalysis", 0);
        unread.put("TradingSignal", 0);
        // One transaction for the whole page: if any row throws, endTransaction rolls every row of
        // the page back and the exception reaches the caller with no counts returned.
        database.beginTransaction();
        try {
            for (SignalModel signal : signals) {
                ContentValues values = signalValues(signal);
                // The values carry no read column, so updating a known signal keeps its read flag;
                // update returning 0 means no row matched, so the signal is new.
                if (database.update("Signal", values, "GID=? AND category=?",
                        new String[]{signal.getId(), signal.getCategory()}) == 0) {
                    values.put("read", 0);
                    database.insert("Signal", null, values);
                    Integer count = unread.get(signal.getCategory());
                    unread.put(signal.getCategory(), count == null ? 1 : count + 1);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return unread;
    }

    /**
     * Newest first. type "ALL" takes every pattern. Only signals whose symbol is in symbols and
     * whose time t satisfies minTime <= t < maxTime are returned.
     */
    public List<SignalModel> getSignals(String category, String type, List<String> symbols, int limit, long minTime, long maxTime) {
        List<SignalModel> signals = new ArrayList<>();
        // An empty symbol list would produce an invalid IN () clause, so no query runs and the
        // empty list is returned.
        if (symbols == null || symbols.isEmpty())
            return signals;
        List<String> args = new ArrayList<>();
        // The times are bound as strings; comparing them with the INTEGER stime column converts
        // them to numbers, so the range test is numeric, not textual.
        StringBuilder selection = new StringBuilder("category=? AND stime>=? AND stime<?");
        args.add(category);
        args.add(String.valueOf(minTime));
        args.add(String.valueOf(maxTime));
        if (!type.equals("ALL")) {
            selection.append(" AND patternID=?");
            args.add(type);
        }
        // One placeholder per symbol. Example: type "X" and symbols [A, B] give category=? AND
        // stime>=? AND stime<? AND patternID=? AND symbol IN (?,?), with six arguments in that
        // same order.
        selection.append(" AND symbol IN (");
        for (int i = 0; i < symbols.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args.add(symbols.get(i));
        }
        selection.append(")");
        // Sorting by stime before the limit applies means the newest limit signals are the ones
        // returned.
        Cursor cursor = database.query("Signal", null, selection.toString(), args.toArray(new String[0]),
                null, null, "stime DESC", String.valueOf(limit));
        while (cursor.moveToNext()) {
            signals.add(readSignal(cursor));
        }
        cursor.close();
        return signals;
    }

    /**
     * Inserts a signal unless one with the same GID and category is stored. Returns false when it
     * was already there.
     */
    public boolean insertSignal(SignalModel signal, boolean read) {
        ContentValues values = signalValues(signal);
        values.put("read", read ? 1 : 0);
        // With CONFLICT_IGNORE the insert returns -1 when the (GID, category) key is already
        // taken, leaving the stored row and its read flag as they were.
        return database.insertWithOnConflict("Signal", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Updates a stored signal, or inserts it when it is not stored. With changeFinalStatus (the
     * change is notified to the user) the signal becomes unread again.
     */
    public void saveSignal(SignalModel signal, boolean changeFinalStatus) {
        ContentValues values = signalValues(signal);
        // Without changeFinalStatus the values have no read column, so an update keeps the stored
        // flag.
        if (changeFinalStatus)
            values.put("read", 0);
        if (database.update("Signal", values, "GID=? AND category=?",
                new String[]{signal.getId(), signal.getCategory()}) == 0) {
            // A signal stored for the first time is always unread, whatever changeFinalStatus was.
            values.put("read", 0);
            database.insert("Signal", null, values);
        }
    }

    public void updateSignalJson(SignalModel signal) {
        // Only the JSON column is rewritten; when no row has the signal's GID and category,
        // nothing changes.
        ContentValues values = new ContentValues();
        values.put("JSON", signal.getRowJSON());
        database.update("Signal", values, "GID=? AND category=?", new String[]{signal.getId(), signal.getCategory()});
    }

    /**
     * Columns of one signal, except read and JSON. exptime is the time from which a signal is no
     * longer live: its last update once its status is final, otherwise never.
     */
    private ContentValues signalValues(SignalModel signal) {
        ContentValues values = new ContentValues();
        values.put("GID", signal.getId());
        values.put("category", signal.getCategory());
        values.put("patternID", signal.getPatternID());
        values.put("title", signal.getTitle());
        values.put("symbol", signal.getSymbol());
        values.put("timeframeId", signal.getTimeframeId());
        values.put("timeframeName", signal.getTimeframName());
        values.put("quality", signal.getQuality());
        values.put("accessLevel", signal.getAccessLevel());
        // Status is stored by enum name so readSignal can rebuild it with valueOf; a null status
        // stays NULL.
        values.put("status", signal.getStatus() == null ? null : signal.getStatus().name());
        values.put("isBullish", signal.isBullish() ? 1 : 0);
        values.put("wasBullish", signal.isWasBullish() ? 1 : 0);
        values.put("thumbUrl", signal.getThumbUrl());
        values.put("timezone", signal.getTimezone());
        values.put("notify", signal.isNotify() ? 1 : 0);
        values.put("stime", signal.getSignalTime());
        values.put("update_datetime", signal.getSignalUpdateTime());
        values.put("ptime", signal.getPatternTime());
        // dbtime is the device time of this save, so every update of a signal refreshes it.
        values.put("dbtime", System.currentTimeMillis());
        // Example: a final status with update time 1000 gives exptime 1000; a status that is not
        // final, or null, gives Long.MAX_VALUE.
        values.put("exptime", signal.getStatus() != null && signal.getStatus().isFinal()
                ? signal.getSignalUpdateTime() : Long.MAX_VALUE);
        return values;
    }

    /**
     * Reverses signalValues for one cursor row; exptime is not read back. Flags compare against 1,
     * so 0 or NULL (read as 0) give false.
     */
    private SignalModel readSignal(Cursor cursor) {
        SignalModel signal = new SignalModel();
        signal.setId(cursor.getString(cursor.getColumnIndex("GID")));
        signal.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        signal.setPatternID(cursor.getString(cursor.getColumnIndex("patternID")));
        signal.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        signal.setSymbol(cursor.getString(cursor.getColumnIndex("symbol")));
        signal.setTimeframeId(cursor.getInt(cursor.getColumnIndex("timeframeId")));
        signal.setTimeframName(cursor.getString(cursor.getColumnIndex("timeframeName")));
        signal.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
        signal.setAccessLevel(cursor.getString(cursor.getColumnIndex("accessLevel")));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        // valueOf throws on a stored name that is not a SignalStatus constant.
        signal.setStatus(status == null ? null : SignalStatus.valueOf(status));
        signal.setBullish(cursor.getInt(cursor.getColumnIndex("isBullish")) == 1);
        signal.setWasBullish(cursor.getInt(cursor.getColumnIndex("wasBullish")) == 1);
        signal.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumbUrl")));
        signal.setTimezone(cursor.getInt(cursor.getColumnIndex("timezone")));
        signal.setNotify(cursor.getInt(cursor.getColumnIndex("notify")) == 1);
        signal.setSignalTime(cursor.getLong(cursor.getColumnIndex("stime")));
        signal.setSignalUpdateTime(cursor.getLong(cursor.getColumnIndex("update_datetime")));
        signal.setPatternTime(cursor.getLong(cursor.getColumnIndex("ptime")));
        signal.setDbTime(cursor.getLong(cursor.getColumnIndex("dbtime")));
        signal.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
        signal.setRowJSON(cursor.getString(cursor.getColumnIndex("JSON")));
        return signal;
    }

    // ---------------------------------------------------------------- liked (watched) signals

    public List<String> getStatInterests() {
        List<String> ids = new ArrayList<>();
        // No ORDER BY, so ids come back in whatever order SQLite scans the table.
        Cursor cursor = database.query("STAT_INTEREST", new String[]{"sig_id"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Removes one signal id, or every id when sigId is null.
     */
    public void clearStatInterests(String sigId) {
        // Deleting an id that is not stored changes nothing.
        if (sigId == null)
            database.delete("STAT_INTEREST", null, null);
        else
            database.delete("STAT_INTEREST", "sig_id=?", new String[]{sigId});
    }

    // ---------------------------------------------------------------- educations

    /**
     * The stored record for id in language lang ("ge" for Georgian), or null when none is stored.
     */
    public Education getEducation(long id, String lang) {
        Education education = null;
        // The id is bound as text and compared with the INTEGER column numerically; since the
        // (educationId, educationLang) pair replaces on conflict, at most one row matches.
        Cursor cursor = database.query("educations", new String[]{"educationObject"}, "educationId=? AND educationLang=?",
                new String[]{String.valueOf(id), lang}, null, null, null);
        if (cursor.moveToFirst()) {
            try {
                // The blob holds the Java-serialized Education that insertEducations wrote; a
                // missing blob or one that cannot be read back as Education throws here, is only
                // logged, and the method returns null.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                education = (Education) in.readObject();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return education;
    }

    public void insertEducations(List<Education> educations) {
        // One transaction for all records; a thrown database error rolls back the whole list.
        database.beginTransaction();
        try {
            for (Education education : educations) {
                ContentValues values = new ContentValues();
                values.put("educationId", education.getId());
                values.put("educationTitle", education.getTitle());
                values.put("educationCat", education.getCategory());
                // The language is stored by enum name, so getEducation must be given that same
                // name to find the row.
                values.put("educationLang", education.getLanguage() == null ? null : education.getLanguage().name());
                values.put("educationSession", education.getSessionNumber());
                // Without a video the four video columns stay NULL.
                if (education.getVideo() != null) {
                    values.put("educationPoster", education.getVideo().getPoster());
                    values.put("educationDuration", education.getVideo().getDuration());
                    values.put("educationThumb", education.getVideo().getThumbnail());
                    values.put("educationVideo", education.getVideo().getUrl());
                }
                // If serialization fails the error is only logged and the row is still stored
                // without educationObject, so getEducation later returns null for it.
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ObjectOutputStream out = new ObjectOutputStream(bytes);
                    out.writeObject(education);
                    out.close();
                    values.put("educationObject", bytes.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A row with the same id and language replaces the earlier one.
                database.insert("educations", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- news categories

    /**
     * Categories stored under parent and root, in stored order. Top-level categories have parent
     * and root -1, their children have root -1 and the top-level id as parent.
     */
    public List<newsCat> getNewsCats(int parent, int root) {
        List<newsCat> cats = new ArrayList<>();
        // The numbers are bound as strings, so they match the TEXT parent and root columns as
        // text: parent -1 matches the stored "-1".
        Cursor cursor = database.query("newscats", null, "parent=? AND root=?",
                new String[]{String.valueOf(parent), String.valueOf(root)}, null, null, null);
        while (cursor.moveToNext()) {
            // Type 1 maps to root and 2 to content; any other value, including a NULL read as 0,
            // gives header.
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            cats.add(new newsCat(cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("parent")),
                    cursor.getString(cursor.getColumnIndex("root")),
                    cursor.getString(cursor.getColumnIndex("label")),
                    type == 1 ? ContentSection.root : type == 2 ? ContentSection.content : ContentSection.header,
                    cursor.getInt(cursor.getColumnIndex("isinterested")) == 1));
        }
        cursor.close();
        return cats;
    }

    // ---------------------------------------------------------------- filter tables

    public List<CountryType> getCountries(boolean onlyShown) {
        List<CountryType> countries = new ArrayList<>();
        // With onlyShown only rows with show=1 are returned; otherwise every country, in stored
        // order.
        Cursor cursor = database.query("countries", null, onlyShown ? "show=1" : null, null, null, null, null);
        while (cursor.moveToNext()) {
            countries.add(new CountryType(cursor.getString(cursor.getColumnIndex("CountryId")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getInt(cursor.getColumnIndex("show")) == 1,
                    cursor.getInt(cursor.getColumnIndex("notify")) == 1));
        }
        cursor.close();
        return countries;
    }

    public int countNotifiedCountries() {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM countries WHERE notify=1", null);
        // COUNT(*) always yields exactly one row; the 0 only covers a cursor with no row.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public List<Configurable> getTimeframes() {
        List<Configurable> timeframes = new ArrayList<>();
        // Ordered by id; each Timeframe is returned as a Configurable.
        Cursor cursor = database.query("timeframes", null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            timeframes.add(new Timeframe(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getInt(cursor.getColumnIndex("show")) == 1,
                    cursor.getInt(cursor.getColumnIndex("notify")) == 1,
                    cursor.getInt(cursor.getColumnIndex("duration"))));
        }
        cursor.close();
        return timeframes;
    }

    /**
     * Every symbol when all is true, otherwise only the shown ones. Ordered by seq.
     */
    public List<Symbol> getSymbols(boolean all) {
        List<Symbol> symbols = new ArrayList<>();
        // Sorted by seq, the stored display order; seq itself is not copied into Symbol.
        Cursor cursor = database.query("SYMBOLS", null, all ? null : "show=1", null, null, null, "seq");
        while (cursor.moveToNext()) {
            symbols.add(readSymbol(cursor));
        }
        cursor.close();
        return symbols;
    }

    /** The symbol in the SYMBOLS row the cursor is on. */
    public static Symbol readSymbol(Cursor cursor) {
        // Static so code holding its own cursor over SYMBOLS can reuse it; that cursor must
        // include id, name, cat, catid, show and notify, or getColumnIndex gives -1 and the read
        // fails.
        Symbol symbol = new Symbol();
        symbol.setId(cursor.getString(cursor.getColumnIndex("id")));
        symbol.setName(cursor.getString(cursor.getColumnIndex("name")));
        symbol.setCategory(cursor.getString(cursor.getColumnIndex("cat")));
        symbol.setCatId(cursor.getString(cursor.getColumnIndex("catid")));
        symbol.setShow(cursor.getInt(cursor.getColumnIndex("show")) == 1);
        symbol.setNotify(cursor.getInt(cursor.getColumnIndex("notify")) == 1);
        return symbol;
    }

    /**
     * Distinct pattern groups watched in the category: TECHNICAL reads WatchTechnical, any other
     * category WatchTrading.
     */
    public List<PatternGroup> getPatternGroups(PatternCategory category) {
        List<PatternGroup> groups = new ArrayList<>();
        // Only these two fixed column names can be joined into the selection below.
        String watch = category == PatternCategory.TECHNICAL ? "WatchTechnical" : "WatchTrading";
        // distinct=true makes this SELECT DISTINCT, so a group shared by many pattern types
        // appears once, sorted by its id.
        Cursor cursor = database.query(true, "patternTypes", new String[]{"patterngroupId"}, watch + "=1",
                null, null, null, "patterngroupId", null);
        while (cursor.moveToNext()) {
            groups.add(new PatternGroup(cursor.getString(0), category));
        }
        cursor.close();
        return groups;
    }

    /**
     * Timeframe id to access-level bitmask for one pattern type.
     */
    public Map<Integer, Integer> getAccessLevels(String patternId) {
        Map<Integer, Integer> levels = new HashMap<>();
        Cursor cursor = database.query("accessLevel", new String[]{"tmid", "acllevel"}, "patternType=?",
                new String[]{patternId}, null, null, null);
        while (cursor.moveToNext()) {
            // Example: rows (tmid 5, acllevel 3) and (tmid 15, acllevel 1) give {5=3, 15=1}.
            levels.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return levels;
    }

    /**
     * show is true for the show column, false for the notify column. The ids in csv get 1, every
     * other row 0.
     */
    public void setSymbolVisibility(String csv, boolean show) {
        setFlags("SYMBOLS", "id", csv, show ? "show" : "notify");
    }

    public void setTimeframeVisibility(String csv, boolean show) {
        setFlags("timeframes", "id", csv, show ? "show" : "notify");
    }

    public void setPatternTypeVisibility(String csv, boolean show) {
        setFlags("patternTypes", "patternId", csv, show ? "show" : "notify");
    }

    public void setCountryVisibility(String csv, boolean show) {
        setFlags("countries", "CountryId", csv, show ? "show" : "notify");
    }

    /**
     * Sets one flag column of a whole table from a comma-separated id list. Example: csv "A,,B"
     * first sets the column to 0 in every row, then to 1 for A and B; the empty piece is skipped,
     * and ids not in the table change nothing. A null csv leaves every row at 0.
     */
    private void setFlags(String table, String idColumn, String csv, String column) {
        database.beginTransaction();
        try {
            ContentValues off = new ContentValues();
            off.put(column, 0);
            // Clearing every row first is what turns off the ids missing from csv; both steps
            // share the transaction, so a failure in either leaves the previous flags in place.
            database.update(table, off, null, null);
            ContentValues on = new ContentValues();
            on.put(column, 1);
            if (csv != null) {
                for (String id : csv.split(",")) {
                    if (!id.isEmpty())
                        database.update(table, on, idColumn + "=?", new String[]{id});
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- user

    /**
     * Replaces the stored user with user; the tokens are stored encrypted.
     */
    public void saveUser(User user) {
        // Deleting first keeps USER at a single row, so the stored user is always the last one
        // saved.
        database.delete("USER", null, null);
        // A new cipher over the shared key; each of the three token fields is encrypted only when
        // present, so a missing token is stored as NULL.
        AesCipher cipher = new AesCipher(secretKey);
        ContentValues values = new ContentValues();
        values.put("_id", user.getUserId());
        values.put("username", user.getUsername());
        values.put("firstname", user.getFirstName());
        values.put("lastname", user.getLastName());
        values.put("nationality", Integer.valueOf(user.getNationality()));
        values.put("residence", Integer.valueOf(user.getResidence()));
        values.put("mobile", user.getMobile());
        values.put("email", user.getEmail());
        values.put("referral", user.getReferralCode());
        values.put("city", user.getCity());
        values.put("phone", user.getTelephone());
        values.put("skype", user.getSkype());
        values.put("viber", user.getViber());
        values.put("icq", user.getICQ());
        values.put("yahooid", user.getYahooID());
        values.put("linkedin", user.getLinkedIn());
        values.put("line", user.getLine());
        values.put("whatsapp", user.getWhatsApp());
        values.put("token", user.getToken() == null ? null : cipher.encrypt(user.getToken()));
        values.put("refreshToken", user.getRefreshToken() == null ? null : cipher.encrypt(user.getRefreshToken()));
        values.put("isguest", Integer.valueOf(user.isGuest() ? 0 : 1));
        values.put("social", user.getSocialProvider());
        values.put("socialId", user.getSocialUserId());
        values.put("socialToken", user.getSocialToken() == null ? null : cipher.encrypt(user.getSocialToken()));
        values.put("socialProfile", user.getSocialProfieURL());
        values.put("socialPic", user.getSocialProfilePicture());
        values.put("brokerName", user.getBroker());
        values.put("hasMail", Integer.valueOf(user.hasEmail() ? 1 : 0));
        values.put("role", user.getRole());
        values.put("usrLvl", user.getLevel().name());
        database.insert("USER", null, values);
    }

    // ---------------------------------------------------------------- economic calendar

    public void saveEvents(List<Row> rows) {
        // One transaction for the whole batch; a thrown error stores none of the rows.
        database.beginTransaction();
        try {
            for (Row row : rows) {
                ContentValues values = new ContentValues();
                values.put("id", row.getId());
                values.put("Event", row.getEvent());
                values.put("Country", row.getCountry());
                values.put("CountryId", row.getCountryId());
                values.put("Flag", row.getFlag());
                values.put("Currency", row.getCurrency());
                values.put("Imp", row.getImp());
                values.put("Actual", row.getActual());
                values.put("Forecast", row.getForecast());
                values.put("Previous", row.getPrevious());
                // Both enums have a Normal constant, which stands in for a missing value.
                values.put("ActualType", row.getReviseType() == null ? "Normal" : row.getReviseType().name());
                values.put("Revised", row.getRevised());
                // The date is stored as its getTime() value, milliseconds since the epoch; a
                // missing date stays NULL.
                values.put("Date", row.getDate() == null ? null : row.getDate().getTime());
                values.put("EventType", row.getEventType() == null ? "Normal" : row.getEventType().name());
                database.insert("ec", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteEvent(Row row) {
        // Removes every ec row with this id, including duplicates left by saving the same event
        // more than once.
        database.delete("ec", "id=?", new String[]{String.valueOf(row.getId())});
    }
}
