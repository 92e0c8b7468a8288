/*
 * Runnable that posts one updateProgress call over the plugin's method channel, carrying the id,
 * the size so far, the total size, the status and the URI as text. When the channel is null,
 * nothing is sent. The sizes are Int, so the caller has to fit larger values before building the
 * task.
 */
package download

import android.net.Uri
import com.youdao.homework_student.plugin.UpdateManagerPlugin

/** Tells the Dart side how far a download has come. */
class ProgressUpdateTask(
    private val plugin: UpdateManagerPlugin,
    private val currentSize: Int,
    private val downloadId: Long,
    private val totalSize: Int,
    private val status: Int,
    private val uri: Uri
) : Runnable {
    override fun run() {
        plugin.channel?.invokeMethod(
            "updateProgress",
            mapOf(
                "downloadId" to downloadId,
                "currentSize" to currentSize,
                "totalSize" to totalSize,
                "status" to status,
                "uri" to uri.toString()
            )
        )
    }
}
