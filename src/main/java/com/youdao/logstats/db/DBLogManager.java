/*
 * Queues logs for upload in the logs table and drains them. getAllLogs reads every row, groups the
 * log text by its server string, then deletes every row up to the last id read, all in one
 * transaction.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Logs waiting for upload, each with the JSON of its server. */
public class DBLogManager {
    private final DBHelper helper;

    public DBLogManager(Context context) {
        helper = DBHelper.getHelper(context);
    }

    public synchronized void addLog(String log, String server) {
        ContentValues values = new ContentValues();
        values.put("log", log);
        values.put("server", server);
        helper.getWritableDatabase().insert(DBHelper.TABLE_LOGS, null, values);
    }

    /** Every waiting log, oldest first, by server; what is returned leaves the table. */
    public synchronized Map<String, List<String>> getAllLogs() {
        Map<String, List<String>> logs = new HashMap<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try (Cursor cursor = db.query(DBHelper.TABLE_LOGS, new String[]{"_id", "log", "server"}, null, null, null, null, "_id")) {
            // Example: rows 1 (A), 2 (B), 3 (A) give A with logs 1 and 3 and B with log 2, then
            // delete ids up to 3. On an empty table, -1 deletes nothing, because ids start at 1.
            long lastId = -1;
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                List<String> serverLogs = logs.get(cursor.getString(2));
                if (serverLogs == null) {
                    serverLogs = new ArrayList<>();
                    logs.put(cursor.getString(2), serverLogs);
                }
                serverLogs.add(cursor.getString(1));
            }
            db.delete(DBHelper.TABLE_LOGS, "_id <= ?", new String[]{String.valueOf(lastId)});
            db.setTransactionSuccessful();
        } finally {
            // On an exception before setTransactionSuccessful, the delete is rolled back and the
            // logs stay queued.
            db.endTransaction();
        }
        return logs;
    }
}
