/*
 * Forwards every global layout pass of the view tree it is registered on to
 * ScanView.onLayoutChanged.
 */
package app.fentenia

import android.view.ViewTreeObserver
import com.youdao.paper_scan.ScanView

/** Tells the scanner view its layout changed. */
class GlobalLayoutListener(private val view: ScanView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.onLayoutChanged()
    }
}
