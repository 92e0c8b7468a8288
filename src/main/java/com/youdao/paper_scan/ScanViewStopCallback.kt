/*
 * Function object that reports a failed picture to the ScanView when invoked.
 */
package com.youdao.paper_scan

class ScanViewStopCallback(private val view: ScanView) : () -> Unit {
  override fun invoke() {
    view.postTakePictureFailed()
  }
}
