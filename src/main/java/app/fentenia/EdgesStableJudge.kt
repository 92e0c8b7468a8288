/*
 * Decides when a stream of detected edge point arrays has stayed steady long enough to count as
 * stable. Each call to isStable compares the new frame with the previous one through
 * isGenerallySame, which checks each point against the tolerance. The fields lastEdges,
 * lastTimeMillis and stableCount carry state between calls, so frames must be fed in time order
 * from one caller. A true result also clears all state, so the next stable answer needs a fresh
 * 800 ms run.
 */
package app.fentenia

import android.graphics.Point
import android.util.Log
import kotlin.math.abs

class EdgesStableJudge(private val tolerance: Int) {

    private val stableDurationMs = 800
    private val maxStableCount = 2

    /**
     * An empty array means no reference frame yet; a zero lastTimeMillis goes with it.
     */
    private var lastEdges: Array<Point> = arrayOf()
    private var lastTimeMillis: Long = 0
    private var stableCount = 0

    /**
     * Example: frames match at t=1000, 1500 and 1900. The first sets the reference, the second
     * waits (500 ms), the third returns true (900 ms ≥ 800).
     */
    fun isStable(edges: Array<Point>?): Boolean {


        Log.d(TAG, "isStable: ${edges?.contentToString()}")

        val curTimeMillis = System.currentTimeMillis()
        val curDurationMs = curTimeMillis - lastTimeMillis
        if (edges == null) {
            // Short-circuit order matters: stableCount is only incremented when a reference
            // exists. The first null frame makes it 1, which is below 2, so it waits; the second
            // makes it 2 and resets.
            if (lastEdges.isNotEmpty() &&
                ++stableCount < maxStableCount &&
                curDurationMs < stableDurationMs) {
                Log.d(TAG, "isStable: NO. No edges found. times=$stableCount, duration=$curDurationMs, waiting.")
            } else {
                Log.d(TAG, "isStable: NO. No edges found, reset. times=$stableCount, duration=$curDurationMs.")
                lastEdges = arrayOf()
                stableCount = 0
                lastTimeMillis = 0
            }
            return false
        }
        if (lastEdges.isEmpty()) {
            // first frame with valid edges
            Log.d(TAG, "isStable: NO. First valid edges.")
            lastEdges = edges
            lastTimeMillis = curTimeMillis
            stableCount = 0
            return false
        }
        val isGenerallySame = isGenerallySame(edges, lastEdges)

        if (isGenerallySame) {
            if (curDurationMs >= stableDurationMs) {
                Log.d(TAG, "isStable: Yes. times=$stableCount, duration=$curDurationMs.")
                lastEdges = arrayOf()
                stableCount = 0
                lastTimeMillis = 0
                return true
            } else {
                // keep stable duration, maybe lastEdges have changed.
                Log.d(TAG, "isStable: NO. Not reach stable duration, waiting. times=$stableCount, duration=$curDurationMs.")
                // lastEdges moves to the newest frame but lastTimeMillis stays, so each frame is
                // compared with its neighbour while the duration is counted from the start of the
                // run.
                lastEdges = edges
                stableCount = 0
                return false
            }
        } else {
            // reset lastEdges
            Log.d(TAG, "isStable: NO. Different edges.")
            lastEdges = edges
            lastTimeMillis = curTimeMillis
            stableCount = 0
            return false
        }
    }

    /**
     * Points are compared pairwise by index, so the same corners in a different order count as
     * different. Example: with tolerance 10, a shift of (5, 12) fails on y. Arrays of unequal size
     * are never the same.
     */
    private fun isGenerallySame(edges: Array<Point>, lastEdges: Array<Point>): Boolean {
        if (edges.size == lastEdges.size) {
            for (i in lastEdges.indices) {
                if (abs(edges[i].x - lastEdges[i].x) > tolerance
                    || abs(edges[i].y - lastEdges[i].y) > tolerance
                ) {
                    Log.i(TAG, "isGenerallySame: NO. ${edges[i].x - lastEdges[i].x}, ${edges[i].y - lastEdges[i].y}. $tolerance")
                    return false
                }
            }
            return true
        }
        return false
    }

    companion object {

        private const val TAG = "EdgesStableJudge"
    }
}
