/*
 * Turns change notices into id callbacks; with a null Handler, onChange runs on whatever thread
 * delivers the notice.
 */
package download

import android.database.ContentObserver
import android.net.Uri

/**
 * Watches DownloadManager's rows and hands the download id at the end of a changed URI to the
 * callback; a change without an id is passed over.
 */
class DownloadObserver(private val onDownloadChange: (Uri, Long) -> Unit) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        // A null URI, or one whose last segment is missing or not a number, ends the call here.
        val downloadId = uri?.lastPathSegment?.toLongOrNull() ?: return
        onDownloadChange(uri, downloadId)
    }
}
