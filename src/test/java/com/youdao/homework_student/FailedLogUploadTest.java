/*
 * Checks that a log upload made while nothing listens is kept in the logging library's failed_logs
 * table and sent once a server is up. A free port is found and released, so the first uploads
 * fail. The test waits until failed rows appear, then starts LogServer on that very port. It then
 * advances the main looper's clock and waits for the event to arrive and for the table to empty.
 */
package com.youdao.homework_student;

import static com.youdao.homework_student.LoggerMethodHandlerTest.LOGGER;
import static com.youdao.homework_student.DartSide.args;
import static com.youdao.homework_student.DartSide.await;
import static com.youdao.homework_student.LoggerMethodHandlerTest.eventIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import app.mimevio.YaidUtil;
import com.youdao.logstats.manager.LogConfig;

import java.net.ServerSocket;
import java.time.Duration;

import logserver.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FailedLogUploadTest {
    /** Rows in the failed-log table; 0 before the library has made it. */
    private static long failedLogs() {
        // The library's database is opened read-only, so counting never creates it or its table; a
        // SQLiteException raised before either exists is read as 0 rows.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("com_youdao_logstats.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "failed_logs");
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Test
    public void anUploadWhileTheServerIsDownIsSentOnceItIsUp() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; closing the socket at once leaves the port
        // unused, so connections to it are refused until LogServer takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        YaidUtil.getInstance().init(RuntimeEnvironment.getApplication(), "homework_student", "http://127.0.0.1:" + port);
        DartSide dart = new DartSide();
        dart.call(LOGGER, "init", args("Key", "k1", "channel", "c1"));
        // The receiver URL is set after init and aims at the same closed port.
        LogConfig.setReceiverUrl("http://127.0.0.1:" + port + "/sdk-log");
        dart.call(LOGGER, "onEvent", args("event", "offline_event", "event_params", args("n", "1")));
        dart.call(LOGGER, "onUserLogin", args("user_id", "u1"));
        // Only once a failure has been recorded is the server started, so the upload cannot have
        // gone through on its first try.
        await(() -> failedLogs() > 0);

        LogServer server = new LogServer(port);
        try {
            assertTrue(eventIds(server).isEmpty());
            // The main looper's clock jumps 31 seconds in one step, running any task posted there
            // with a delay up to that; the waits that follow give the resulting upload real time
            // to finish.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            await(() -> eventIds(server).contains("offline_event"));
            assertEquals(0, failedLogs());
        } finally {
            server.stop();
        }
    }
}
