/*
 * Moves the line by the dp_4 dimension in pixels on each run, then asks for a redraw; running it
 * again is up to whoever posts it.
 */
package scan

import com.youdao.homework_student.R
import com.youdao.homework_student.qrscan.RecognizeRegionView

/** Moves the scan line one step, down or up as the view's direction says, and redraws. */
class ScanRunnable(private val view: RecognizeRegionView) : Runnable {
    override fun run() {
        val step = view.resources.getDimensionPixelSize(R.dimen.dp_4)
        view.offset += if (view.reversed) step else -step
        view.invalidate()
    }
}
