/*
 * Stores pending upload payloads as rows of one SQLite table holding text data, an insertion time
 * in milliseconds and a retry counter. A lazily created shared instance owns a single
 * SQLiteOpenHelper. Writes go through insertEntry, updateRetryCount, remove and clearAll. Reads go
 * through an UploadEntry from getUploadEntry, which holds its own readable handle and a cursor
 * ordered oldest first, and which the caller must close. Rows are addressed by their _ID primary
 * key: callers read it from the cursor and pass it back to updateRetryCount or remove.
 */
package com.selnovex.sphere.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.selnovex.sphere.util.LogUtil;

import java.io.File;

public class UploadDatabase {
    private static final String TAG = "UploadDatabase";

    /**
     * Created on the first getInstance call and reused afterwards, so the context given to later
     * calls is ignored.
     */
    private static UploadDatabase sInstance = null;

    private UploadDatabaseHelper mHelper;

    /**
     * Returns the shared instance, building it and its helper from the first context passed in.
     */
    public static UploadDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadDatabase(context);
        }
        return sInstance;
    }

    private UploadDatabase(Context context) {
        mHelper = new UploadDatabaseHelper(context);
    }

    public void close() {
        mHelper.close();
    }

    /**
     * Each call builds a fresh UploadEntry that is already opened; the caller must call close() on
     * it to release its cursor and database handle.
     */
    public UploadEntry getUploadEntry() {
        UploadEntry entry = new UploadEntry(mHelper);
        entry.open();
        return entry;
    }

    /**
     * Adds one row with zero retries, stamped with the current wall-clock time, which sets its
     * place in the oldest-first order that UploadEntry reads. The new row id is not returned to
     * the caller.
     */
    public void insertEntry(String data) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(UploadEntry.ENTRY_DATA, data);
        values.put(UploadEntry.TIMESTAMP, System.currentTimeMillis());
        // New rows start at zero; updateRetryCount later replaces this with an absolute value
        // rather than incrementing it.
        values.put(UploadEntry.RETRY, 0);

        // insert the new row, returning the primary key value of the new row
        db.insert(UploadEntry.TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Sets RETRY for the row whose _ID matches and returns the number of rows changed: 1 if the id
     * exists, 0 if not, since _ID is the primary key.
     */
    public int updateRetryCount(long _id, int retryCount) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // columns/values to update
        values.put(UploadEntry.RETRY, retryCount);

        // updating the retry count of the row
        int rows = db.update(UploadEntry.TABLE_NAME, values, UploadEntry._ID + " = ?", new String[] { String.valueOf(_id) });
        return rows;
    }

    /**
     * Deletes the single row with this _ID and returns how many rows went, 1 or 0.
     */
    public int remove(long _id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int rows = db.delete(UploadEntry.TABLE_NAME, UploadEntry._ID + " = ?", new String[] { String.valueOf(_id) });

        debugLog("remove, deleted rows: " + rows);
        return rows;
    }

    /**
     * Empties the table but keeps its schema, unlike deleteDatabase, which removes the whole file.
     */
    public void clearAll() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int rows = db.delete(UploadEntry.TABLE_NAME, null, null);
        db.close();

        debugLog("clearAll, deleted rows: " + rows);
    }

    /**
     * Deletes the database file through Context; the result is true only if the file was removed.
     */
    public void deleteDatabase(Context context) {
        boolean result = mHelper.deleteDatabase(context);
        debugLog("deleteDatabase, result= " + result);
    }

    /**
     * Logs every stored row of the given database, oldest first, with its index, id, timestamp,
     * retry count and data. Each row has its own try, so a failure on one row is logged and the
     * loop goes on to the next.
     */
    public void printEntryLog(UploadDatabase database) {
        try {
            UploadEntry entry = database.getUploadEntry();
            int count = entry.getCount();
            LogUtil.d(TAG, "***** upload entry (count: " + count + ") *****");

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    try {
                        // moveTo returns false for an index outside the cursor's range, and that
                        // index is skipped.
                        if (entry.moveTo(i)) {
                            long _id = entry.getId();
                            String data = entry.getEntryData();
                            LogUtil.d(TAG, "Entry_" + i + ":" + _id + ":" + entry.getTimestamp() + ":" + entry.getRetryCount());
                            LogUtil.d(TAG, "data= " + data);
                        }
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }

            entry.close();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Cursor-backed read view of the upload table. Its column-name constants are also used by the
     * helper's CREATE statement, and _ID comes from BaseColumns. A database handle and cursor are
     * held from open() until close().
     */
    public class UploadEntry implements BaseColumns {
        public static final String TABLE_NAME = "upload";
        public static final String ENTRY_DATA = "entry_data";
        public static final String TIMESTAMP = "timestamp";
        public static final String RETRY = "retry";

        UploadDatabaseHelper mHelper;
        SQLiteDatabase mDB;
        private Cursor mCursor;

        public UploadEntry(UploadDatabaseHelper dbHelper) {
            mHelper = dbHelper;
        }

        /**
         * Returns false without querying while a handle or cursor is still held. Otherwise it
         * queries all four columns of every row, oldest timestamp first, then logs the file path
         * and its size in bytes.
         */
        public boolean open() {
            if (mDB != null || mCursor != null) {
                LogUtil.e(TAG, "failed to open, database already was opened");
                return false;
            }

            mDB = mHelper.getReadableDatabase();

            String[] projection = {
                    _ID,
                    ENTRY_DATA,
                    TIMESTAMP,
                    RETRY
            };

            // Ascending order makes position 0 the oldest entry.
            String sortOrder = TIMESTAMP + " ASC";

            mCursor = mDB.query(
                    TABLE_NAME,     // The table to query
                    projection,     // The columns to return
                    null,           // The columns for the WHERE clause
                    null,           // The values for the WHERE clause
                    null,           // don't group the rows
                    null,           // don't filter by row groups
                    sortOrder       // The sort order
            );

            String path = mDB.getPath();
            debugLog("db path: " + path);
            debugLog("db size: " + new File(path).length());
            return true;
        }

        /**
         * Can be called more than once; nulling both fields lets a later open() pass its check
         * again.
         */
        public void close() {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            if (mDB != null) {
                mDB.close();
                mDB = null;
            }
        }

        /**
         * Returns 0 before open() and after close(), because there is no cursor then.
         */
        public int getCount() {
            return mCursor != null ? mCursor.getCount() : 0;
        }

        public boolean moveTo(int position) {
            return mCursor != null ? mCursor.moveToPosition(position) : false;
        }

        public boolean moveToNext() {
            return mCursor != null ? mCursor.moveToNext() : false;
        }

        /**
         * This getter and the ones below read the cursor's current row, so they need open() and a
         * successful move first; mCursor is used here without a null check.
         */
        public long getId() {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(_ID));
        }

        public String getEntryData() {
            return mCursor.getString(mCursor.getColumnIndexOrThrow(ENTRY_DATA));
        }

        public long getTimestamp() {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(TIMESTAMP));
        }

        /**
         * Moves and reads in one call; it logs and returns null when the position is out of range
         * or no cursor is open.
         */
        public String getEntryDataAt(int position) {
            if (moveTo(position)) {
                return getEntryData();
            } else {
                LogUtil.e(TAG, "failed to move to position: " + position);
            }
            return null;
        }

        public int getRetryCount() {
            return mCursor.getInt(mCursor.getColumnIndexOrThrow(RETRY));
        }
    }

    /**
     * Opens the database file by name and creates it on first use, running onCreate only when no
     * schema exists yet.
     */
    private class UploadDatabaseHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "analytics_upload_database.db";

        public static final int DATABASE_VERSION = 1;

        /**
         * As INTEGER PRIMARY KEY, _ID aliases the SQLite rowid, so insert assigns it when no value
         * is given.
         */
        private static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + UploadEntry.TABLE_NAME + " (" +
                        UploadEntry._ID + " INTEGER PRIMARY KEY," +
                        UploadEntry.ENTRY_DATA + " TEXT," +
                        UploadEntry.TIMESTAMP + " INTEGER," +
                        UploadEntry.RETRY + " INTEGER)"
                        ;

        private static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + UploadEntry.TABLE_NAME;

        public UploadDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public boolean deleteDatabase(Context context) {
            return context.deleteDatabase(DATABASE_NAME);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * Any version change drops the table and recreates it empty, discarding every pending row.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.d(TAG, "onUpgrade, old:" + oldVersion + " new:" + newVersion);
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        /**
         * Handled like an upgrade; SQLiteOpenHelper's default onDowngrade throws instead.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    private void debugLog(String msg) {
        LogUtil.d(TAG, msg);
    }
}
