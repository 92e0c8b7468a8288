/*
 * Only a SUCCESS status sets the shared openCvReady flag and replays the queued crops. Any other
 * status leaves both the flag and the queue as they were.
 */
package app.fentenia

import android.content.Context
import android.util.Log
import org.opencv.android.LoaderCallbackInterface

/** Once OpenCV is up, marks it ready and runs the crops that waited for it. */
class OpenCvLoaderCallback(private val plugin: FenteNiaPlugin, private val context: Context) : LoaderCallbackInterface {
    override fun onManagerConnected(status: Int) {
        if (status != LoaderCallbackInterface.SUCCESS) {
            Log.w("OpenCV", "OpenCV failed to load: $status")
            return
        }
        FenteNiaPlugin.openCvReady = true
        // The queue is copied and cleared before any crop runs, so the loop never walks a list
        // those calls can reach.
        val pending = ArrayList(plugin.pendingCrops)
        plugin.pendingCrops.clear()
        for (crop in pending) {
            plugin.cropImageByPath(crop.result, crop.path, crop.saveDir)
        }
    }
}
