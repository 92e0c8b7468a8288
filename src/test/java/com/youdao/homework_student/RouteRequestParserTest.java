/*
 * Checks extractHomeworkTimeArgs, which parses a route request given as JSON text and returns its
 * args map only when path is recordHomeworkTime. Any other path, a blank string or cut-off JSON
 * gives null.
 */
package com.youdao.homework_student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.util.RouteRequestParserKt;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteRequestParserTest {
    @Test
    public void recordHomeworkTimeGivesItsArgs() {
        Object args = RouteRequestParserKt.extractHomeworkTimeArgs(
                "{\"path\":\"recordHomeworkTime\",\"args\":{\"homeworkId\":\"h1\",\"seconds\":30}}");
        assertEquals("h1", ((Map<?, ?>) args).get("homeworkId"));
        // The JSON number 30 comes back as the Double 30.0 and not as an Integer.
        assertEquals(30.0, ((Map<?, ?>) args).get("seconds"));
    }

    @Test
    public void otherPathsBlankAndBadJsonGiveNull() {
        assertNull(RouteRequestParserKt.extractHomeworkTimeArgs("{\"path\":\"home\",\"args\":1}"));
        assertNull(RouteRequestParserKt.extractHomeworkTimeArgs(" "));
        assertNull(RouteRequestParserKt.extractHomeworkTimeArgs("{\"path\":"));
    }
}
