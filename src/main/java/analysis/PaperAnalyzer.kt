/*
 * Turns each camera frame into a bitmap, finds the paper's corners with the edge detector, and
 * reports them through resultCallback while scanFlag is on. toBitmap copies the pixels, so the
 * bitmap stays usable after the image is closed. lastTip is the one piece of state shared between
 * analyze and scanAgain, and it keeps a tip from being repeated frame after frame. The image is
 * closed on every path, including the early return, because CameraX holds back later frames until
 * the current one is closed.
 */
package analysis

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.youdao.detect.SmartCropper

/**
 * Finds the paper in each camera frame while scanning. A frame's corners count only when every
 * rule holds; then every pause rule must hold too, or the frame reports no corners and the failed
 * rule's tip, so that nothing is captured. The callback gets the corners (null for none), the
 * frame's size and picture, and the rule to tell the user about, each tip once until it changes or
 * the scan starts again.
 */
class PaperAnalyzer(
    private val resultCallback: (Array<Point>?, Size, Bitmap, Rule?) -> Unit,
    private val imageRgbaFormat: Boolean,
    private val scanFlag: () -> Boolean,
    private val logImageExif: (Int, Int, Int) -> Unit,
    private val rules: List<Check>,
    private val pauseRules: List<Rule>
) : ImageAnalysis.Analyzer {

    interface Rule {
        /**
         * A null text means the rule has nothing for the user to read. Its failure still drops the
         * corners but brings no tip.
         */
        fun text(): String?
    }

    interface Check : Rule {
        fun isValid(edges: Array<Point>, image: ImageProxy): Boolean
    }

    interface Brightness : Rule {
        fun isBright(image: ImageProxy): Boolean
    }

    /**
     * Volatile so that a reset by scanAgain on another thread is seen by the next frame.
     */
    @Volatile
    private var lastTip: String? = null

    /** Forgets the tips given, so the next scan tells them again. */
    fun scanAgain() {
        lastTip = null
    }

    override fun analyze(image: ImageProxy) {
        try {
            if (!scanFlag()) {
                return
            }
            logImageExif(image.width, image.height, image.imageInfo.rotationDegrees)
            val frame = toBitmap(image)
            var edges = SmartCropper.detectEdges(frame)
            var failed: Rule? = null
            if (edges != null) {
                // edges is a var, so the lambdas cannot smart-cast it. The null check above makes
                // the !! hold.
                failed = rules.firstOrNull { !it.isValid(edges!!, image) }
                    ?: pauseRules.firstOrNull {
                        // A pause rule that is neither a Check nor a Brightness never fails.
                        when (it) {
                            is Check -> !it.isValid(edges!!, image)
                            is Brightness -> !it.isBright(image)
                            else -> false
                        }
                    }
                if (failed != null) {
                    edges = null
                }
            }
            val tip = failed?.text()
            // Worked through: tips A, A, B, A report A, nothing, B, A. A failure whose text is
            // null reports nothing and leaves lastTip as it was.
            val newTip = if (tip != null && tip != lastTip) failed else null
            // A passing frame keeps the last tip, so the sequence A, pass, A reports A only once.
            lastTip = tip ?: lastTip
            resultCallback(edges, Size(image.width, image.height), frame, newTip)
        } finally {
            image.close()
        }
    }

    /** The frame as a bitmap: its RGBA plane, or its Y plane as grey. */
    private fun toBitmap(image: ImageProxy): Bitmap {
        val plane = image.planes[0]
        val buffer = plane.buffer.duplicate()
        buffer.rewind()
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        if (imageRgbaFormat) {
            bitmap.copyPixelsFromBuffer(buffer)
            return bitmap
        }
        val pixels = IntArray(image.width * image.height)
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                // Rows can be padded: with rowStride 672 and pixelStride 1, pixel (2, 1) is read
                // at index 1 × 672 + 2 = 674.
                val v = buffer.get(y * plane.rowStride + x * plane.pixelStride).toInt() and 0xff
                pixels[y * image.width + x] = Color.rgb(v, v, v)
            }
        }
        bitmap.setPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        return bitmap
    }
}
