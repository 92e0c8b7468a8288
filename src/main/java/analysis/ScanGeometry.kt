/*
 * Tests a detected outline of four corners. isRatioValid measures its area against the image, and
 * isQuadrilateral rejects outlines with a straight or repeated corner or with mixed turns. Both
 * return false for any array that does not hold exactly four points.
 */
package analysis

import android.graphics.Point
import android.util.Size
import kotlin.math.abs

/** Checks on the four corners (in order around) that a detection gives. */
object ScanGeometry {
    /** Whether the corners enclose at least threshold of the image's area. */
    @JvmStatic
    fun isRatioValid(edges: Array<Point>, size: Size, threshold: Double): Boolean {
        if (edges.size != 4 || size.width <= 0 || size.height <= 0) {
            return false
        }
        var twiceArea = 0L
        for (i in 0 until 4) {
            val a = edges[i]
            val b = edges[(i + 1) % 4]
            // Shoelace sum, computed in Long so the Int products cannot overflow. For (0,0),
            // (100,0), (100,50), (0,50) it gives 10000, an area of 5000, so a 200×100 image passes
            // at threshold 0.25. abs accepts either winding direction.
            twiceArea += a.x.toLong() * b.y - b.x.toLong() * a.y
        }
        return abs(twiceArea) / 2.0 >= threshold * size.width * size.height
    }

    /** Whether the four corners make a convex quadrilateral: every turn goes the same way. */
    @JvmStatic
    fun isQuadrilateral(edges: Array<Point>): Boolean {
        if (edges.size != 4) {
            return false
        }
        var sign = 0
        for (i in 0 until 4) {
            val a = edges[i]
            val b = edges[(i + 1) % 4]
            val c = edges[(i + 2) % 4]
            // Cross product of the two edges meeting at b. The first turn's sign is the one every
            // later turn must match.
            val turn = (b.x - a.x).toLong() * (c.y - b.y) - (b.y - a.y).toLong() * (c.x - b.x)
            val turnSign = java.lang.Long.signum(turn)
            if (turnSign == 0 || (sign != 0 && turnSign != sign)) {
                return false
            }
            sign = turnSign
        }
        return true
    }
}
