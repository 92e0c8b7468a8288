/*
 * Keeps failed uploads as rows of the failed_logs table and hands them back in batches for
 * retrying. getFailedLogs removes each row it returns within one transaction, so a row goes out
 * only once and must be stored again with addFailedLog to stay queued. A retry count holds only
 * for the day in retry_date, so a log blocked today comes back on a later day with its count reset
 * to 0.
 */
package com.youdao.logstats.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.LogStatsJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Uploads that failed, each retried at most LogConfig's daily retry times a day. */
public class DBFailedLogManager {
    private final DBHelper helper;

    public DBFailedLogManager(Context context) {
        helper = DBHelper.getHelper(context);
    }

    public synchronized void addFailedLog(FailedLog log) {
        ContentValues values = new ContentValues();
        // Server and extras are stored as JSON text and read back with LogStatsJson.getObj.
        values.put("server", LogStatsJson.getString(log.getLogServer(), Server.class));
        values.put("content", log.getLogContent());
        values.put("count", log.getLogCount());
        values.put("extras", LogStatsJson.getString(log.getExtras(), Map.class));
        values.put("retry_times", log.getLogRetryTimes());
        values.put("retry_date", log.getLogRetryDate());
        helper.getWritableDatabase().insert(DBHelper.TABLE_FAILED_LOGS, null, values);
    }

    /**
     * Up to limit failed uploads, oldest first, leaving out those retried the daily number of
     * times today; a count from an earlier day starts again at 0. What is returned leaves the table.
     */
    public synchronized List<FailedLog> getFailedLogs(int limit) {
        // Compared as text with retry_date, so stored dates must use DateUtil's format.
        String today = DateUtil.currentDate();
        int dailyRetryTimes = YDLogTracker.getLogConfig().getDailyRetryTimes();
        List<FailedLog> logs = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        // Example with 3 daily retries: a row dated today with 3 retries is skipped, and one with
        // 2 comes back with 2; a row dated earlier comes back with 0. Ordering by the
        // AUTOINCREMENT _id gives insertion order.
        try (Cursor cursor = db.query(DBHelper.TABLE_FAILED_LOGS,
                new String[]{"_id", "server", "content", "count", "extras", "retry_times", "retry_date"},
                "retry_date IS NULL OR retry_date <> ? OR retry_times < ?",
                new String[]{today, String.valueOf(dailyRetryTimes)}, null, null, "_id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                FailedLog log = new FailedLog();
                log.setLogServer(LogStatsJson.getObj(cursor.getString(1), Server.class));
                log.setLogContent(cursor.getString(2));
                log.setLogCount(cursor.getInt(3));
                log.setExtras(LogStatsJson.getObj(cursor.getString(4), Map.class));
                log.setLogRetryDate(cursor.getString(6));
                // A null retry_date never equals today, so it also resets the count to 0.
                log.setLogRetryTimes(today.equals(log.getLogRetryDate()) ? cursor.getInt(5) : 0);
                logs.add(log);
                db.delete(DBHelper.TABLE_FAILED_LOGS, "_id = ?", new String[]{cursor.getString(0)});
            }
            db.setTransactionSuccessful();
        } finally {
            // If anything throws before setTransactionSuccessful, ending the transaction rolls the
            // deletes back and the rows stay in the table.
            db.endTransaction();
        }
        return logs;
    }
}
