/*
 * Wraps single ScanView or MethodChannel.Result calls as Runnables, and each class picks its call
 * by id. One class therefore covers two or three actions, and the work can be handed to a thread
 * or executor as a plain Runnable.
 */
package app.fentenia

import com.youdao.paper_scan.ScanView
import io.flutter.plugin.common.MethodChannel

/** The scanner view's camera work: 0 sets the camera up, 1 hides its preview. */
class CameraTask(private val view: ScanView, private val id: Int) : Runnable {
    /**
     * Any id other than 0 hides the preview; the same holds for id 1 in the classes below.
     */
    override fun run() = if (id == 0) view.setUpCamera() else view.hideCameraPreview()
}

/** 0 tells the Dart side of the first outline, 1 takes the view's new size. */
class LayoutTask(private val view: ScanView, private val id: Int) : Runnable {
    override fun run() = if (id == 0) view.notifyFirstRect() else view.onLayoutChanged()
}

/** 0 binds the camera again, 1 shows the outline just drawn. */
class ResumeTask(private val view: ScanView, private val id: Int) : Runnable {
    override fun run() = if (id == 0) view.bindCameraProvider() else view.applyOverlayBitmap()
}

/** 0 disposes of the view on the main thread, 1 clears the outline. */
class StopTask(private val view: ScanView, private val id: Int) : Runnable {
    override fun run() = if (id == 0) view.dispose() else view.clearOverlay()
}

/**
 * 0 clears the view's outline, 1 tells the Dart side a picture failed; 2 answers a takePicture
 * call (the target is its result) with null.
 */
class ViewTask(private val target: Any, private val id: Int) : Runnable {
    /**
     * Each id needs its own target type, and a mismatch makes the cast throw ClassCastException.
     * Any id past 1, not only 2, answers with null.
     */
    override fun run() = when (id) {
        0 -> (target as ScanView).clearOverlay()
        1 -> (target as ScanView).notifyTakePictureFailed()
        else -> (target as MethodChannel.Result).success(null)
    }
}

/** Answers a takePicture call with the picture's JSON. */
class ResultTask(private val json: String, private val result: MethodChannel.Result) : Runnable {
    override fun run() = result.success(json)
}
