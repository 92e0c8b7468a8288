/*
 * Owns one lazily created SQLiteOpenHelper per process, shared by both log managers, at schema
 * version 1, with both tables made in onCreate. closeHelper closes the helper and forgets it, so
 * the next getHelper opens a fresh one.
 */
package com.youdao.logstats.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.logstats.manager.YDLogTracker;

/** The database of logs waiting for upload and of uploads that failed, named by LogConfig. */
public class DBHelper extends SQLiteOpenHelper {
    static final String TABLE_LOGS = "logs";
    static final String TABLE_FAILED_LOGS = "failed_logs";
    private static DBHelper sHelper;

    private DBHelper(Context context) {
        // The database name is read from the log config once, when the first helper is built, so
        // the config must be set by then.
        super(context, YDLogTracker.getLogConfig().getLogDBName(), null, 1);
    }

    static synchronized DBHelper getHelper(Context context) {
        if (sHelper == null) {
            // Using the application context keeps the process-wide helper from holding an
            // activity.
            sHelper = new DBHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    public static synchronized void closeHelper() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT, server TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FAILED_LOGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, server TEXT,"
                + " content TEXT, count INTEGER, extras TEXT, retry_times INTEGER, retry_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
