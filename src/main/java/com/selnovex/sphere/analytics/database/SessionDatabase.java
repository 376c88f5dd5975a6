/*
 * Stores analytics sessions, custom events and screen views in a three-table SQLite database and
 * reads them back through cursor wrappers. Each writing method gets a writable database from the
 * shared helper, runs one or a few statements and closes it. Readers come from the open* methods,
 * which build an AppSession, CustomEvent or ScreenEvent and run its query at once; the cursor
 * stays open until the caller calls close. Events link to a session only through their session_key
 * column, which holds the row id that startSession returned.
 */
package com.selnovex.sphere.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.selnovex.sphere.util.LogUtil;

public class SessionDatabase {

    private static final String TAG = "SessionDatabase";

    private static SessionDatabase sInstance;

    private SessionDatabaseHelper mHelper;


    /**
     * Lazily creates one shared instance on the first call; a Context passed on later calls is
     * ignored.
     */
    public static SessionDatabase getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SessionDatabase(context);
        return sInstance;
    }

    private SessionDatabase(Context context) {
        mHelper = new SessionDatabaseHelper(context);
    }

    public void close() {
        mHelper.close();
    }

    /**
     * A negative key makes AppSession drop its WHERE clause, so the returned cursor covers every
     * session, ordered by start time.
     */
    public AppSession openAppSession() {
        return openAppSession(-1);
    }

    /**
     * The query has already run when this returns; the caller steps through it with moveToNext and
     * must call close to release both the cursor and the database.
     */
    public AppSession openAppSession(long sessionKey) {
        AppSession session = new AppSession(mHelper, sessionKey);
        session.open();
        return session;
    }


    /**
     * Runs only in debug builds. It walks all sessions oldest first and, under each one, logs that
     * session's custom events and then its screen events, each read with a separate cursor keyed
     * by the session's row id.
     */
    public void printAppSession() {
        if (LogUtil.isDebug()) {

            debugLog("*********** Session Info ***********");

            AppSession session = openAppSession();

            while (session.moveToNext()) {

                session.printLog();

                long sessionKey = session.getId();
                CustomEvent event = openCustomEvent(sessionKey);
                while (event.moveToNext()) {
                    event.printLog();
                }
                event.close();

                ScreenEvent screen = openScreenEvent(sessionKey);
                while (screen.moveToNext()) {
                    screen.printLog();
                }
                screen.close();
            }

            session.close();
        }
    }

    /**
     * Logs events whose session_key is -1, the value startSession returns when it stored no
     * session. printAppSession never reaches these events, because no session row has id -1.
     */
    public void printInvalidAppSession() {
        if (LogUtil.isDebug()) {

            debugLog("*********** Invalid Session(-1) Info ***********");

            CustomEvent event = openCustomEvent(-1);
            while (event.moveToNext()) {
                event.printLog();
            }
            event.close();

            ScreenEvent screen = openScreenEvent(-1);
            while (screen.moveToNext()) {
                screen.printLog();
            }
            screen.close();
        }
    }

    public CustomEvent openCustomEvent(long sessionKey) {
        CustomEvent event = new CustomEvent(mHelper, sessionKey);
        event.open();
        return event;
    }

    public ScreenEvent openScreenEvent(long sessionKey) {
        ScreenEvent event = new ScreenEvent(mHelper, sessionKey);
        event.open();
        return event;
    }


    /**
     * Passing 0 as the end time leaves the session open until endSession records a real end.
     */
    public long startSession(long startTime) {
        return startSession(startTime, 0);
    }

    /**
     * Returns the new row id, which callers pass as sessionKey to the other methods. It is -1 when
     * no database was available, and also when the insert failed, since SQLiteDatabase.insert
     * returns -1 on error.
     */
    public long startSession(long startTime, long endTime) {
        long sessionKey = -1;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(AppSession.START_TIME, startTime);
            values.put(AppSession.END_TIME, endTime);
            // New rows start with is_first false, an empty referrer and no retries; setIsFirst and
            // setReferrer overwrite the first two afterward.
            values.put(AppSession.IS_FIRST, false);
            values.put(AppSession.REFERRER, "");
            values.put(AppSession.RETRY_COUNT, 0);

            sessionKey = db.insert(AppSession.TABLE_NAME, null, values);
            db.close();
        }
        return sessionKey;
    }

    /**
     * Besides stamping the end time, this resets the retry count to 0. It returns the rows
     * changed: 1 if the key exists, 0 otherwise.
     */
    public int endSession(long sessionKey, long endTime) {
        ContentValues values = new ContentValues();
        values.put(AppSession.END_TIME, endTime);
        values.put(AppSession.RETRY_COUNT, 0);

        return updateSession(sessionKey, values);
    }

    /**
     * A boolean put into ContentValues is stored as the integer 1 or 0, which getIsFirst reads
     * back by comparing with 1.
     */
    public void setIsFirst(long sessionKey, boolean isFirst) {
        ContentValues values = new ContentValues();
        values.put(AppSession.IS_FIRST, isFirst);

        updateSession(sessionKey, values);
    }

    public void setReferrer(long sessionKey, String referrer) {
        ContentValues values = new ContentValues();
        values.put(AppSession.REFERRER, referrer);

        updateSession(sessionKey, values);
    }

    public void setRetryCount(long sessionKey, int retryCount) {
        ContentValues values = new ContentValues();
        values.put(AppSession.RETRY_COUNT, retryCount);

        updateSession(sessionKey, values);
    }

    /**
     * Matches on the primary key, so at most one row changes. The return is that count, or 0 when
     * no writable database was obtained.
     */
    public int updateSession(long sessionKey, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        if (db != null) {
            count = db.update(AppSession.TABLE_NAME, values, AppSession._ID + " = ?",
                    new String[]{String.valueOf(sessionKey)});
            db.close();
        }
        return count;
    }

    /**
     * Deletes the session row and then every custom and screen event that shares its key, as three
     * separate statements. The return counts only the session row (0 or 1), not events. Any
     * exception yields 0, and the database is closed in finally either way.
     */
    public int removeSession(long sessionKey) {
        debugLog("removeSession, sessionKey:" + sessionKey);

        SQLiteDatabase db = null;
        int retVal = 0;
        try {
            db = mHelper.getWritableDatabase();

            String[] sessionKeyArg = {String.valueOf(sessionKey)};
            retVal = db.delete(AppSession.TABLE_NAME,
                    AppSession._ID + " = ?", sessionKeyArg);

            debugLog("remove, session deleted rows: " + retVal);

            int count = db.delete(CustomEvent.TABLE_NAME,
                    CustomEvent.SESSION_KEY + " = ?", sessionKeyArg);

            debugLog("custom event deleted rows: " + count);

            count = db.delete(ScreenEvent.TABLE_NAME,
                    ScreenEvent.SESSION_KEY + " = ?", sessionKeyArg);

            debugLog("screen event deleted rows: " + count);

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            return 0;
        } finally {
            if (db != null)
                db.close();
        }

        return retVal;
    }

    /**
     * Empties all three tables but keeps their schema; errors are logged and swallowed, so the
     * caller gets no signal.
     */
    public void clearAllSession() {
        debugLog("clearAllSession");

        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();

            int count = db.delete(AppSession.TABLE_NAME, null, null);
            debugLog("session table deleted rows: " + count);

            count = db.delete(CustomEvent.TABLE_NAME, null, null);
            debugLog("custom event table deleted rows: " + count);

            count = db.delete(ScreenEvent.TABLE_NAME, null, null);
            debugLog("screen event table deleted rows: " + count);

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * param is stored as given. SessionJsonBuilder later parses it with new JSONObject, so it must
     * hold JSON object text, or building that session's JSON stops at this event.
     */
    public long addCustomEvent(String name, long eventTime, String param, long sessionKey) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CustomEvent.NAME, name);
        values.put(CustomEvent.EVENT_TIME, eventTime);
        values.put(CustomEvent.PARAM, param);
        values.put(CustomEvent.SESSION_KEY, sessionKey);

        long id = db.insert(CustomEvent.TABLE_NAME, null, values);
        db.close();
        return id;
    }

    /**
     * Records a screen view with end_time 0 and returns its row id, which the caller keeps to pass
     * to endScreen. Until then the row counts as unfinished, and SessionJsonBuilder leaves it out.
     */
    public long startScreen(String name, long eventTime, long sessionKey) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ScreenEvent.NAME, name);
        values.put(ScreenEvent.EVENT_TIME, eventTime);
        values.put(ScreenEvent.END_TIME, 0);
        values.put(ScreenEvent.SESSION_KEY, sessionKey);

        long id = db.insert(ScreenEvent.TABLE_NAME, null, values);
        db.close();
        return id;
    }

    /**
     * Sets end_time on the screen row with this id; the logged count is 0 if the id matches no
     * row.
     */
    public void endScreen(long id, long endTime) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ScreenEvent.END_TIME, endTime);

        int count = db.update(ScreenEvent.TABLE_NAME, values, ScreenEvent._ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();

        debugLog("endScreen, id:" + id + ", count:" + count);
    }

    /**
     * Removes the whole database file through the Context; the boolean result is only logged.
     */
    public void deleteDatabase(Context context) {
        debugLog("deleteDatabase, result= " + mHelper.deleteDatabase(context));
    }

    private void debugLog(String msg) {
        LogUtil.d(TAG, msg);
    }


    /**
     * Creates the schema on first open. On any version change, up or down, it drops all three
     * tables and recreates them, discarding every stored session and event.
     */
    private class SessionDatabaseHelper extends SQLiteOpenHelper {

        // Database Info
        public static final String DATABASE_NAME = "analytics_session_database.db";
        /**
         * Raising this runs onUpgrade on devices that already have the database, which wipes all
         * stored analytics rows.
         */
        public static final int DATABASE_VERSION = 1;

        /** Table definitions.
         *  If you change a table, increase DATABASE_VERSION as well. **/
        private static final String SQL_CREATE_APP_SESSION =
                "CREATE TABLE " + AppSession.TABLE_NAME + " (" +
                AppSession._ID + " INTEGER PRIMARY KEY," +
                AppSession.START_TIME + " INTEGER," +
                AppSession.END_TIME + " INTEGER," +
                AppSession.IS_FIRST + " INTEGER," +
                AppSession.REFERRER + " TEXT," +
                AppSession.RETRY_COUNT + " INTEGER)";

        private static final String SQL_DELETE_APP_SESSION =
                "DROP TABLE IF EXISTS " + AppSession.TABLE_NAME;

        private static final String SQL_CREATE_CUSTOM_EVENT =
                "CREATE TABLE " + CustomEvent.TABLE_NAME + " (" +
                CustomEvent._ID + " INTEGER PRIMARY KEY," +
                CustomEvent.SESSION_KEY + " INTEGER," +
                CustomEvent.NAME + " TEXT," +
                CustomEvent.EVENT_TIME + " INTEGER," +
                CustomEvent.PARAM + " TEXT)";

        private static final String SQL_DELETE_CUSTOM_EVENT =
                "DROP TABLE IF EXISTS " + CustomEvent.TABLE_NAME;

        private static final String SQL_CREATE_SCREEN_EVENT =
                "CREATE TABLE " + ScreenEvent.TABLE_NAME + " (" +
                ScreenEvent._ID + " INTEGER PRIMARY KEY," +
                ScreenEvent.SESSION_KEY + " INTEGER," +
                ScreenEvent.NAME + " TEXT," +
                ScreenEvent.EVENT_TIME + " INTEGER," +
                ScreenEvent.END_TIME + " INTEGER)";

        private static final String SQL_DELETE_SCREEN_EVENT =
                "DROP TABLE IF EXISTS " + ScreenEvent.TABLE_NAME;


        public SessionDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public boolean deleteDatabase(Context context) {
            return context.deleteDatabase(DATABASE_NAME);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_APP_SESSION);
            db.execSQL(SQL_CREATE_CUSTOM_EVENT);
            db.execSQL(SQL_CREATE_SCREEN_EVENT);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.d(TAG, "onUpgrade, old:" + oldVersion + " new:" + newVersion);

            // Dropping every table before onCreate means no rows survive the upgrade; IF EXISTS
            // lets it run even when a table is absent.
            db.execSQL(SQL_DELETE_APP_SESSION);
            db.execSQL(SQL_DELETE_CUSTOM_EVENT);
            db.execSQL(SQL_DELETE_SCREEN_EVENT);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Handled like an upgrade, so a downgrade rebuilds empty tables rather than falling
            // back to SQLiteOpenHelper's default, which throws.
            onUpgrade(db, oldVersion, newVersion);
        }
    }




    /**
     * Base for a one-query reader. Subclasses supply the table, columns, WHERE clause with its
     * arguments, and sort order; open runs the query and keeps the database and cursor in fields
     * until close. The move methods and the getters then read whichever row the cursor is on.
     */
    public abstract class TableBase implements BaseColumns {

        protected SQLiteOpenHelper mHelper;
        protected SQLiteDatabase mDB;
        protected Cursor mCursor;

        protected abstract String getTableName();
        protected abstract String[] getProjection();
        protected abstract String getSelection();
        protected abstract String[] getSelectionArgs();
        protected abstract String getSortOrder();

        public TableBase(SQLiteOpenHelper helper) {
            mHelper = helper;
        }

        /**
         * Returns false without querying if an earlier open was not closed, so one instance holds
         * at most one cursor.
         */
        public boolean open() {
            if (mDB != null || mCursor != null) {
                LogUtil.e(TAG, "failed to open, database already was opened");
                return false;
            }

            mDB = mHelper.getReadableDatabase();
            String tableName = getTableName();
            String[] projection = getProjection();
            String selection = getSelection();
            String[] selectionArgs = getSelectionArgs();
            String sortOrder = getSortOrder();

            // The cursor starts before the first row, so a plain moveToNext loop visits every row,
            // starting with the first.
            mCursor = mDB.query(
                    tableName,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );

            return true;
        }

        /**
         * Both fields are nulled after closing, so a second call does nothing and open may be
         * called again.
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
         * Each move returns false instead of throwing when no cursor is open.
         */
        public boolean moveTo(int pos) {
            return mCursor != null && mCursor.moveToPosition(pos);
        }

        public boolean moveToFirst() {
            return mCursor != null && mCursor.moveToFirst();
        }

        public boolean moveToLast() {
            return mCursor != null && mCursor.moveToLast();
        }

        public boolean moveToNext() {
            return mCursor != null && mCursor.moveToNext();
        }

        public int getCount() {
            if (mCursor != null)
                return mCursor.getCount();

            return 0;
        }

        /**
         * Uses the BaseColumns _id column, which all three tables have, so it works for events
         * too; the cursor must be on a row.
         */
        public long getId() {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(AppSession._ID));
        }
    }


    // Inner class that defines the table contents
    public class AppSession extends TableBase {
        /**
         * Column names for the session table. SessionDatabaseHelper builds its CREATE TABLE
         * statement from these constants, so renaming one changes the schema.
         */
        public static final String TABLE_NAME = "tbl_app_session";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String IS_FIRST = "is_first";
        public static final String REFERRER = "referrer";
        public static final String RETRY_COUNT = "retry_count";

        /**
         * A negative key means all sessions; a non-negative key selects that single row.
         */
        private long mSessionKey;

        public AppSession(SQLiteOpenHelper helper) {
            this(helper, -1);
        }

        public AppSession(SQLiteOpenHelper helper, long sessionKey) {
            super(helper);
            mSessionKey = sessionKey;
        }

        /**
         * Logs id, start, end and retry count separated by colons. Unlike the event printers, it
         * does not check the debug flag itself.
         */
        public void printLog() {
            LogUtil.d(TAG,
                    "session:" + getId() + ":"
                    + getStartTime() + ":"
                    + getEndTime() + ":"
                    + getRetryCount());
        }

        @Override
        protected String getTableName() {
            return TABLE_NAME;
        }

        @Override
        protected String[] getProjection() {
            return new String[] {
                AppSession._ID,
                AppSession.START_TIME,
                AppSession.END_TIME,
                AppSession.IS_FIRST,
                AppSession.REFERRER,
                AppSession.RETRY_COUNT
            };
        }

        /**
         * getSelection and getSelectionArgs must agree: both return null for a negative key, and
         * otherwise one placeholder and its value.
         */
        @Override
        protected String getSelection() {
            if (mSessionKey < 0)
                return null;
            else
                return AppSession._ID + " = ?";
        }

        @Override
        protected String[] getSelectionArgs() {
            if (mSessionKey < 0)
                return null;
            else
                return new String[] { String.valueOf(mSessionKey) };
        }

        @Override
        protected String getSortOrder() {
            // Ascending start time puts the oldest session first, which is the row moveToFirst
            // lands on when all sessions are selected.
            return AppSession.START_TIME + " ASC";
        }

        public long getStartTime() {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(START_TIME));
        }

        public long getEndTime() {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(END_TIME));
        }

        /**
         * Any stored value other than 1 gives false.
         */
        public boolean getIsFirst() {
            int first = mCursor.getInt(mCursor.getColumnIndexOrThrow(IS_FIRST));
            return (first == 1);
        }

        public String getReferrer() {
            return mCursor.getString(mCursor.getColumnIndexOrThrow(REFERRER));
        }

        public int getRetryCount() {
            return mCursor.getInt(mCursor.getColumnIndexOrThrow(RETRY_COUNT));
        }
    }


    /**
     * Columns shared by both event tables; session_key holds the AppSession row id that an event
     * belongs to.
     */
    public interface EventBaseColumns extends BaseColumns {
        String SESSION_KEY = "session_key";
        String NAME = "name";
        String EVENT_TIME = "event_time";
    }

    /**
     * Unlike AppSession, this always puts the session key in the WHERE clause, so a key of -1
     * selects events saved with -1 rather than all events.
     */
    public abstract class EventBase extends TableBase implements EventBaseColumns {

        private long mSessionKey;

        public EventBase(SQLiteOpenHelper helper, long sessionKey) {
            super(helper);
            mSessionKey = sessionKey;
        }

        @Override
        protected String getSelection() {
            return SESSION_KEY + " = ?";
        }

        @Override
        protected String[] getSelectionArgs() {
            return new String[] { String.valueOf(mSessionKey) };
        }

        @Override
        protected String getSortOrder() {
            // Events come back in the order they happened.
            return EVENT_TIME + " ASC";
        }

        public String getName() {
            return mCursor.getString(mCursor.getColumnIndexOrThrow(NAME));
        }

        public long getEventTime() {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(EVENT_TIME));
        }
    }


    public class CustomEvent extends EventBase {
        public static final String TABLE_NAME = "tbl_custom_event";
        /**
         * Holds the event's parameters as text; SessionJsonBuilder parses it into a JSON object.
         */
        public static final String PARAM = "param";

        public CustomEvent(SQLiteOpenHelper helper, long sessionKey) {
            super(helper, sessionKey);
        }

        @Override
        protected String getTableName() {
            return TABLE_NAME;
        }

        /**
         * session_key is left out of the projection because every returned row already matches the
         * selected key.
         */
        @Override
        protected String[] getProjection() {
            return new String[] {
                CustomEvent._ID,
                CustomEvent.NAME,
                CustomEvent.EVENT_TIME,
                CustomEvent.PARAM
            };
        }

        public String getParam() {
            return mCursor.getString(mCursor.getColumnIndexOrThrow(PARAM));
        }

        public void printLog() {
            if (LogUtil.isDebug()) {
                LogUtil.d(TAG,
                        "event:" + getId() + ":"
                        + getName() + ":"
                        + getEventTime() + ":"
                        + getParam());
            }
        }
    }


    public class ScreenEvent extends EventBase {
        public static final String TABLE_NAME = "tbl_screen_event";
        /**
         * Stays 0 from startScreen until endScreen writes the real end time.
         */
        public static final String END_TIME = "end_time";

        public ScreenEvent(SQLiteOpenHelper helper, long sessionKey) {
            super(helper, sessionKey);
        }

        @Override
        protected String getTableName() {
            return TABLE_NAME;
        }

        @Override
        protected String[] getProjection() {
            return new String[] {
                ScreenEvent._ID,
                ScreenEvent.NAME,
                ScreenEvent.EVENT_TIME,
                ScreenEvent.END_TIME
            };
        }

        public long getEndTime() {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(END_TIME));
        }

        public void printLog() {
            if (LogUtil.isDebug()) {
                LogUtil.d(TAG,
                        "screen:" + getId() + ":"
                        + getName() + ":"
                        + getEventTime() + ":"
                        + getEndTime());
            }
        }
    }

}
