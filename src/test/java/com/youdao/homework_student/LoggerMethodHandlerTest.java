/*
 * Tests the logger channel against a local LogServer. Init, events with and without parameters,
 * sign-in and sign-off all reach the server, and parameter values arrive as strings. Calls missing
 * required arguments are refused with invalidParams. LOGGER and eventIds are reused by
 * FailedLogUploadTest. A test that starts a server keeps it in the field, so the @After method
 * stops it even when an assertion fails.
 */
package com.youdao.homework_student;

import static com.youdao.homework_student.DartSide.args;
import static com.youdao.homework_student.DartSide.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.mimevio.YaidUtil;
import com.youdao.logstats.manager.LogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logserver.LogServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerMethodHandlerTest {
    static final String LOGGER = "com.youdao.homework_student/logger";
    private LogServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Event ids come in the order server.events() gives them, with null where an event has none,
     * so an index found here also picks the matching event from server.events().
     */
    static List<Object> eventIds(LogServer server) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> event : server.events()) {
            ids.add(event.get("event_id"));
        }
        return ids;
    }

    @Test
    public void eventsAndTheSignedInUserReachTheServer() throws Exception {
        // Port 0 lets the server take any free port; baseUrl then carries that port.
        server = new LogServer(0);
        YaidUtil.getInstance().init(RuntimeEnvironment.getApplication(), "homework_student", server.baseUrl());
        DartSide dart = new DartSide();
        assertEquals(true, dart.call(LOGGER, "init", args("Key", "k1", "channel", "c1")).value);
        // Set after init, so uploads go to this server's /sdk-log path.
        LogConfig.setReceiverUrl(server.baseUrl() + "/sdk-log");
        // page is sent as the Integer 3 and is checked below as the string "3".
        assertEquals(true, dart.call(LOGGER, "onEvent", args("event", "open_book", "event_params", args("book", "math", "page", 3))).value);
        assertEquals(true, dart.call(LOGGER, "onEvent", args("event", "close_book", "event_params", null)).value);
        assertEquals(true, dart.call(LOGGER, "onUserLogin", args("user_id", "u42")).value);
        // Only close_book is awaited; open_book was sent first and is then looked up directly.
        await(() -> eventIds(server).contains("close_book"));
        Map<String, Object> open = server.events().get(eventIds(server).indexOf("open_book"));
        assertEquals(args("book", "math", "page", "3"), open.get("ex"));

        assertEquals(true, dart.call(LOGGER, "onUserLogout", null).value);
        await(() -> eventIds(server).contains("sdk_profile_sign_off"));
        Map<String, Object> signIn = server.events().get(eventIds(server).indexOf("sdk_profile_sign_in"));
        assertEquals("u42", ((Map<?, ?>) signIn.get("sdk")).get("userid"));
        // The id kept by YaidUtil must end up non-empty.
        await(() -> !YaidUtil.getInstance().getYaid().isEmpty());

        // An app that declares no meta-data still starts the statistics.
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Clears the meta-data in the package manager's own record of the app, so this second init
        // runs without it and must still answer true.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals(true, dart.call(LOGGER, "init", args("Key", "k1", "channel", "c1")).value);
    }

    @Test
    public void callsWithoutTheirArgumentsAreRefusedAndErrorsAnswered() {
        DartSide dart = new DartSide();
        assertEquals("invalidParams", dart.call(LOGGER, "init", args("Key", "k1")).errorCode);
        assertEquals("invalidParams", dart.call(LOGGER, "onEvent", args("event_params", args("a", "b"))).errorCode);
        assertEquals("invalidParams", dart.call(LOGGER, "onUserLogin", args()).errorCode);
        assertEquals("invalidParams", dart.call(LOGGER, "reportError", args("error", "boom")).errorCode);
        assertEquals(true, dart.call(LOGGER, "reportError", args("error", "boom", "type", "FlutterError", "stack", "at main")).value);
        // submitPolicyGrantResult takes a bare boolean as its argument, not a map; a null argument
        // is answered with the error code "error".
        assertEquals(true, dart.call(LOGGER, "submitPolicyGrantResult", true).value);
        assertEquals("error", dart.call(LOGGER, "submitPolicyGrantResult", null).errorCode);
    }
}
