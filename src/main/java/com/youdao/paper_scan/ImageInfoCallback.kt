/*
 * Function object that forwards captured image info to ScanView's success path.
 */
package com.youdao.paper_scan

class ImageInfoCallback(private val view: ScanView) : (FlutterImageInfo) -> Unit {
  override fun invoke(imageInfo: FlutterImageInfo) {
    view.postTakePictureSuccess(imageInfo)
  }
}
