/*
 * Checks that App.getApp returns the application Robolectric created, and that each channel in
 * CHANNELS answers an unknown method with not-implemented rather than an error or silence. Only
 * the channels listed here are checked.
 */
package com.youdao.homework_student;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] CHANNELS = {
            "com.youdao.homework_student/device",
            "com.youdao.homework_student/image_picker",
            "channel/update",
            "paper_scan",
            "com.youdao.homework_student/logger",
            "com.youdao.homework_student/qr_scan",
    };

    @Test
    public void everyChannelAnswersAnUnknownMethodWithNotImplemented() {
        assertSame(RuntimeEnvironment.getApplication(), App.getApp());
        DartSide dart = new DartSide();
        for (String channel : CHANNELS) {
            DartExecutor.Reply reply = dart.call(channel, "noSuchMethod", null);
            // The channel name is the assertion message, so a failure names the channel that did
            // not answer.
            assertTrue(channel, reply.done && reply.notImplemented);
        }
    }
}
