/*
 * Keeps play records and account key/value pairs in a SQLite database and hands both back as JSON
 * strings. One helper is created lazily on the context that ActivityAdapter.getContext returns,
 * and every caller then shares it. All public methods are synchronized on that instance, so within
 * the process a write never interleaves with the read loops. put keys records by albumId, and
 * getAllHistoryData reads them back ordered by the stored timeStamp. updateCookie and
 * getAllAccountData do the same for the account table.
 */
package org.cocos2dx.javascript;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local store of play records (one per album, the newest record wins) and of the account
 * values, in SQLite in the plug-in's context. Answers are JSON.
 */
public class HistoryDbCache extends SQLiteOpenHelper {
    private static final String TAG = "cocos HistoryDbCache";
    private static final String DB_NAME = "history_cache.db";
    private static HistoryDbCache sInstance = null;

    private HistoryDbCache(Context context) {
        // Schema version 1 with the default cursor factory; onCreate runs only when the database
        // file does not exist yet.
        super(context, DB_NAME, null, 1);
    }

    /**
     * The method is synchronized so two first callers cannot build two helpers. The context is
     * read only on the first call, and later calls return the same helper whatever the context is
     * then.
     */
    public static synchronized HistoryDbCache getInstance() {
        if (sInstance == null) {
            sInstance = new HistoryDbCache(ActivityAdapter.getContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because albumId is the primary key, CONFLICT_REPLACE in put swaps an album's row instead
        // of adding a second one.
        db.execSQL("CREATE TABLE history (albumId TEXT PRIMARY KEY, timeStamp INTEGER, record TEXT)");
        // The primary key on key lets updateCookie overwrite a value rather than add a duplicate.
        db.execSQL("CREATE TABLE account (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a play record (JSON with albumId, tvId, baseTitle, basePic, timeStamp, content),
     * replacing the album's earlier one. A record that is not JSON or has no albumId is dropped.
     */
    public synchronized void put(String record) {
        try {
            JSONObject json = new JSONObject(record);
            // getString throws JSONException when albumId is absent, so control jumps to the catch
            // and nothing is written.
            String albumId = json.getString("albumId");
            ContentValues values = new ContentValues();
            values.put("albumId", albumId);
            // A record without a timeStamp is stored with 0, so it sorts last in
            // getAllHistoryData.
            values.put("timeStamp", json.optLong("timeStamp", 0));
            // The whole original string is kept, so every field of the record comes back, not just
            // the two columns extracted here.
            values.put("record", record);
            // REPLACE deletes the conflicting row and inserts the new one, so the last put for an
            // album wins even when its timeStamp is older. For example, putting albumId a with
            // timeStamp 5 and then with timeStamp 3 leaves one row holding 3.
            getWritableDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (JSONException e) {
            Log.e(TAG, "put: not a record: " + record);
        }
    }

    /**
     * The records, newest first, as a JSON array.
     */
    public synchronized String getAllHistoryData() {
        JSONArray array = new JSONArray();
        // Sorting happens in SQL on the timeStamp column, not by parsing the stored records.
        Cursor c = getReadableDatabase().query("history", new String[] {"record"}, null, null, null, null, "timeStamp DESC");
        try {
            while (c.moveToNext()) {
                // A row that fails to parse ends the loop, and the returned array holds only the
                // rows read before it.
                array.put(new JSONObject(c.getString(0)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getAllHistoryData: " + e);
        } finally {
            // The cursor is closed in finally, so it is released even when parsing fails.
            c.close();
        }
        // An empty table gives "[]".
        return array.toString();
    }

    public synchronized void clear() {
        getWritableDatabase().delete("history", null, null);
    }

    public synchronized void removeAlbum(String albumId) {
        getWritableDatabase().delete("history", "albumId = ?", new String[] {albumId});
    }

    public synchronized void updateCookie(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // A second call with the same key replaces the stored value.
        getWritableDatabase().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The account values as one JSON object.
     */
    public synchronized String getAllAccountData() {
        JSONObject json = new JSONObject();
        Cursor c = getReadableDatabase().query("account", new String[] {"key", "value"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // A row whose value is null leaves no entry, because JSONObject.put with a null
                // value removes the name.
                json.put(c.getString(0), c.getString(1));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getAllAccountData: " + e);
        } finally {
            c.close();
        }
        // With no rows this is "{}".
        return json.toString();
    }
}
