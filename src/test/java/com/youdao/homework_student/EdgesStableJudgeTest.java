/*
 * Checks EdgesStableJudge using real sleeps. A quad that keeps returning, with one corner moved by
 * at most 4 pixels, counts as stable only after about 900 ms, and a single missed frame (null) is
 * tolerated. A 20-pixel move, or two missed frames in a row, starts the wait over. A true answer
 * is given once; the next identical frame is false again.
 */
package com.youdao.homework_student;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import app.fentenia.EdgesStableJudge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdgesStableJudgeTest {
    /**
     * Only the top-left corner's x moves with shift, so shift is that corner's displacement in
     * pixels.
     */
    private static Point[] quad(int shift) {
        return new Point[]{new Point(10 + shift, 10), new Point(110, 10), new Point(110, 210), new Point(10, 210)};
    }

    @Test
    public void edgesAreStableAfterStayingStillForTheWholeWindow() throws Exception {
        EdgesStableJudge judge = new EdgesStableJudge(5);
        assertFalse(judge.isStable(quad(0)));
        Thread.sleep(300);
        // A 3-pixel shift still counts as still, so the wait keeps running from the first frame.
        assertFalse(judge.isStable(quad(3)));
        assertFalse(judge.isStable(null));
        Thread.sleep(600);
        assertTrue(judge.isStable(quad(4)));
        assertFalse(judge.isStable(quad(4)));
    }

    @Test
    public void movedEdgesOrTwoMissedFramesStartTheWindowAgain() throws Exception {
        EdgesStableJudge judge = new EdgesStableJudge(5);
        judge.isStable(quad(0));
        Thread.sleep(850);
        // A 20-pixel shift counts as movement and restarts the wait from this frame.
        assertFalse(judge.isStable(quad(20)));
        assertFalse(judge.isStable(null));
        assertFalse(judge.isStable(null));
        Thread.sleep(850);
        assertFalse(judge.isStable(quad(20)));
    }
}
