/*
 * Stores analytics events as rows of a SQLite table in the app's cache directory and hands them
 * back in batches for upload. Every method runs under the class monitor, so inserts, queries and
 * deletes coming from the scheduler and upload threads never overlap. Each insert first trims the
 * table to about 1000 rows. An upload reads a batch with queryRecords, which remembers the batch's
 * row ids in recordIds, then calls deleteQueriedRecords to remove exactly those ids; the two must
 * run in that order, with no other query in between. Failures are logged and become false, null or
 * 0.
 */
package com.cocos.analytics.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.report.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventDatabase {
    /**
     * Null until open succeeds; every other method checks it and only logs when it is null or
     * closed.
     */
    private static SQLiteDatabase database = null;
    /**
     * Row ids of the last non-empty batch from queryRecords, consumed by deleteQueriedRecords; it
     * is replaced only when a query returns rows and is never cleared.
     */
    private static ArrayList recordIds;

    /**
     * When database is already set, this returns true without opening again. It returns false when
     * the SDK has no context yet, or when the file or the table cannot be created.
     */
    public static synchronized boolean open() {
        synchronized (EventDatabase.class) {
            if (database == null) {
                Context context = CAAgent.sharedInstance().getContext();
                if (context == null) {
                    Logger.error("Please init sdk first!");
                    return false;
                }
                // The cache directory can be cleared by the system, so stored events are not
                // guaranteed to survive there.
                File file = new File(context.getCacheDir().getAbsolutePath() + "/cocos_analytics.db");
                if (!file.exists()) {
                    try {
                        if (!file.createNewFile()) {
                            Logger.error("create SQLite db file failed!");
                            return false;
                        }
                    } catch (IOException e) {
                        Logger.logException(e);
                        return false;
                    }
                }
                try {
                    database = SQLiteDatabase.openOrCreateDatabase(file, null);
                    Logger.debug("open or create table in database ...");
                    // IF NOT EXISTS keeps rows left over from an earlier run; what holds a tag,
                    // and value holds the UTF-8 bytes of one event's JSON.
                    database.execSQL("CREATE TABLE IF NOT EXISTS event_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, what char, value BLOB);");
                } catch (Exception e2) {
                    Logger.logException(e2);
                    return false;
                }
            }
            return database != null;
        }
    }

    /**
     * False both when open never succeeded and when the handle has since been closed.
     */
    public static synchronized boolean isOpen() {
        boolean opened;
        synchronized (EventDatabase.class) {
            if (database != null) {
                opened = database.isOpen();
            } else {
                opened = false;
            }
            Logger.debug("isDataBaseOpen : " + opened);
        }
        return opened;
    }

    /**
     * Deletes rows from the front of a full-table cursor with no ORDER BY until about maxRecords
     * remain. It is called only from insertRecord, which already holds the class lock, and each
     * deletion runs in its own transaction through deleteRecord.
     */
    private static synchronized void trimOldRecords() {
        synchronized (EventDatabase.class) {
            if (database == null) {
                Logger.error("queryMaxDel: database wasn't initialized!");
            } else if (!database.isOpen()) {
                Logger.error("queryMaxDel: database wasn't open!");
            } else if (beginTransaction(database)) {
                Cursor cursor = null;
                int maxRecords = 1000;
                try {
                    // The transaction covers only creating the cursor; rows are read after it has
                    // ended.
                    cursor = database.query("event_table", null, null, null, null, null, null);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    endTransaction(database);
                }
                if (cursor != null) {
                    try {
                        // drop the oldest rows so the table stays around 1000 records
                        if (cursor.getCount() > maxRecords) {
                            int count = cursor.getCount() - maxRecords;
                            int deleted = 0;
                            while (cursor.moveToNext()) {
                                deleteRecord(cursor.getInt(cursor.getColumnIndex("_id")));
                                // Because of the post-increment, count + 1 rows go: with 1005
                                // rows, count is 5, the loop breaks after the sixth delete, and
                                // 999 remain.
                                if (deleted++ >= count) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception e2) {
                        Logger.logException(e2);
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Trims before inserting, so with 1001 rows the trim removes two and the insert brings the
     * table back to 1000. A null value is stored as SQL NULL, and parseRecord later skips it.
     */
    static synchronized void insertRecord(String what, byte[] value) {
        synchronized (EventDatabase.class) {
            if (database == null) {
                Logger.error("insertOneRecordToTable: database wasn't initialized!");
            } else if (!database.isOpen()) {
                Logger.error("insertOneRecordToTable: database wasn't open!");
            } else {
                trimOldRecords();
                ContentValues contentValues = new ContentValues();
                contentValues.put("what", what);
                contentValues.put("value", value);
                if (beginTransaction(database)) {
                    try {
                        database.insert("event_table", null, contentValues);
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        Logger.logException(e);
                    } finally {
                        endTransaction(database);
                    }
                }
            }
        }
    }

    /**
     * Returns up to 100 stored events as the text of a JSON array, or null when the table is
     * empty, the database is unavailable or reading fails.
     */
    static synchronized String queryRecords(int count) {
        Cursor cursor;
        String records = null;
        synchronized (EventDatabase.class) {
            if (database == null) {
                Logger.error("queryRecordsByCount: database wasn't initialized!");
            } else if (!database.isOpen()) {
                Logger.error("queryRecordsByCount: database wasn't open!");
            } else if (beginTransaction(database)) {
                try {
                    cursor = database.rawQuery("SELECT * FROM event_table limit ?", new String[]{"100"});
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                    cursor = null;
                } finally {
                    endTransaction(database);
                }
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            recordIds = new ArrayList();
                            JSONArray jSONArray = new JSONArray();
                            while (cursor.moveToNext()) {
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
                                // Every id is recorded even when its blob fails to parse, so
                                // unreadable rows are removed together with the batch after an
                                // upload.
                                recordIds.add(Integer.valueOf(id));
                                JSONObject jSONObject = parseRecord(blob);
                                if (jSONObject != null) {
                                    Logger.debug("query log record, row id is :" + id);
                                    jSONArray.put(jSONObject);
                                }
                            }
                            // When every blob fails to parse, this is "[]", which is not empty
                            // text, so the caller still posts it.
                            records = jSONArray.toString();
                        }
                    } catch (Exception e2) {
                        Logger.logException(e2);
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return records;
    }

    /**
     * Deletes every id from the last batch in one transaction: either all of them go or, on an
     * exception, none do. Calling it again repeats deletes that match no rows.
     */
    static synchronized void deleteQueriedRecords() {
        synchronized (EventDatabase.class) {
            if (database == null) {
                Logger.error("delRecordsByCount: database wasn't initialized!");
            } else if (!database.isOpen()) {
                Logger.error("delRecordsByCount: database wasn't open!");
            } else if (beginTransaction(database)) {
                try {
                    if (recordIds != null) {
                        int i = 0;
                        while (i < recordIds.size()) {
                            database.execSQL("delete from event_table where _id = " + recordIds.get(i));
                            i++;
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    endTransaction(database);
                }
            }
        }
    }

    /**
     * Returns 0 on any failure as well as for an empty table, and callers treat both cases as
     * nothing to upload.
     */
    public static synchronized int queryRecordsCount() {
        Cursor cursor;
        int count = 0;
        synchronized (EventDatabase.class) {
            if (database == null) {
                Logger.error("queryRecordsCount: database wasn't initialized!");
            } else if (!database.isOpen()) {
                Logger.error("queryRecordsCount: database wasn't open!");
            } else if (beginTransaction(database)) {
                try {
                    cursor = database.rawQuery("SELECT count(*) FROM event_table", null);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                    cursor = null;
                } finally {
                    endTransaction(database);
                }
                if (cursor != null) {
                    try {
                        // count(*) always yields exactly one row, so moveToFirst lands on it.
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                    } catch (Exception e2) {
                        Logger.logException(e2);
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return count;
    }

    /**
     * Used only by trimOldRecords while it still holds the class lock and has its cursor open;
     * Java monitors are reentrant, so the nested synchronized call does not block.
     */
    private static synchronized void deleteRecord(int id) {
        synchronized (EventDatabase.class) {
            if (database == null) {
                Logger.error("delOneRecord: database wasn't initialized!");
            } else if (!database.isOpen()) {
                Logger.error("delOneRecord: database wasn't open!");
            } else if (beginTransaction(database)) {
                String sql = "delete from event_table where _id  = " + id;
                try {
                    database.execSQL(sql);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    endTransaction(database);
                }
            }
        }
    }

    /**
     * Rebuilds the stored JSON object from its bytes using the platform default charset. readLine
     * drops line breaks, which org.json output never needs because it escapes them inside strings.
     * Returns null for a null blob or for text that cannot be read or parsed.
     */
    private static JSONObject parseRecord(byte[] blob) {
        if (blob == null) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(byteArrayInputStream), 8192);
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return new JSONObject(sb.toString());
                }
                sb.append(line);
            }
        } catch (IOException | JSONException e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Returns false instead of throwing, and callers then skip the whole operation.
     */
    private static boolean beginTransaction(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        try {
            db.beginTransaction();
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Ending commits only if setTransactionSuccessful ran since the matching begin; otherwise the
     * work is rolled back.
     */
    private static boolean endTransaction(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        try {
            db.endTransaction();
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }
}
