/*
 * Runnable that posts a cancelDownload call carrying the download id over the plugin's method
 * channel; when the channel is null, nothing is sent.
 */
package download

import com.youdao.homework_student.plugin.UpdateManagerPlugin

/** Tells the Dart side that the download was cancelled. */
class CancelDownloadTask(private val plugin: UpdateManagerPlugin, private val downloadId: Long) : Runnable {
    override fun run() {
        plugin.channel?.invokeMethod("cancelDownload", mapOf("downloadId" to downloadId))
    }
}
