/*
 * Flattens detected corners into one list of ints, and tests whether a camera frame's crop
 * rectangle covers the whole frame.
 */
package app.fentenia

import android.graphics.Point
import androidx.camera.core.ImageProxy

object PointsConverter {
    /** The corners as x, y, x, y, ...; empty for none. */
    @JvmStatic
    fun toIntList(points: Array<Point>?): List<Int> = points?.flatMap { listOf(it.x, it.y) } ?: emptyList()

    /** Whether the image's crop rectangle leaves part of it out. */
    @JvmStatic
    fun needsCrop(image: ImageProxy): Boolean =
        image.cropRect.left != 0 || image.cropRect.top != 0 ||
            image.cropRect.width() != image.width || image.cropRect.height() != image.height
}
