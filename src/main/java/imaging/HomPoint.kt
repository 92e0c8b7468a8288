/*
 * Finds corner-mark endpoints with homogeneous coordinates. cross of two points gives the line
 * through them, normalized scales that line, perpendicular turns its normal into a unit direction
 * along it, and through steps MARK_LENGTH from a point along that direction. Only int points with
 * w = 1 come in from outside; every other value is built by these operations.
 */
package imaging

import kotlin.math.sqrt

/**
 * A point or line in homogeneous coordinates (x, y, w): a point (x, y) is (x, y, 1), the line
 * through two points is their cross product, and a direction is a point with w = 0.
 */
class HomPoint private constructor(private val v: FloatArray) {
    constructor(point: IntArray) : this(floatArrayOf(point[0].toFloat(), point[1].toFloat(), 1f))

    fun coord(i: Int): Float = v[i]

    /** A line scaled so that its normal (x, y) has length 1. */
    fun normalized(): HomPoint {
        val length = sqrt(v[0] * v[0] + v[1] * v[1])
        // Dividing all three entries keeps the same line; if x and y are both 0, the length is 0
        // and every entry becomes NaN or infinite.
        return HomPoint(floatArrayOf(v[0] / length, v[1] / length, v[2] / length))
    }

    /** The direction along a line: its normal turned a quarter. */
    fun perpendicular(): HomPoint = HomPoint(floatArrayOf(-v[1], v[0], 0f))

    companion object {
        /** How far a corner mark reaches from its corner, in pixels. */
        private const val MARK_LENGTH = 40f

        @JvmStatic
        fun cross(a: HomPoint, b: HomPoint) = HomPoint(
            floatArrayOf(
                a.v[1] * b.v[2] - a.v[2] * b.v[1],
                a.v[2] * b.v[0] - a.v[0] * b.v[2],
                a.v[0] * b.v[1] - a.v[1] * b.v[0]
            )
        )

        /** The point a mark's length from point along direction. */
        @JvmStatic
        fun through(direction: HomPoint, point: HomPoint) = HomPoint(
            floatArrayOf(
                point.v[0] / point.v[2] + direction.v[0] * MARK_LENGTH,
                point.v[1] / point.v[2] + direction.v[1] * MARK_LENGTH,
                1f
            )
        )
    }
}
