/*
 * Compresses the current media selection off the main thread and publishes the result as LiveData.
 * It first drops items whose content cannot be cached. It then resizes each remaining item through
 * the manager's cache and writes the path and dimensions back onto the MediaFile. Results are
 * committed with replaceItems against the snapshot version. If the commit is rejected, the whole
 * pass runs once more, and an empty list is emitted when neither pass commits.
 */
package app.image

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.youdao.homework_student.imagepicker.media.MediaFile

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

import logging.Logger

import app.imagepicker.cache.MediaManager

import app.media.isSameMedia

fun compressImages(
    mediaManager: MediaManager,
    maxWidth: Double,
    maxHeight: Double,
    quality: Int
): LiveData<List<MediaFile>> {
    // Selection taken when the request is made; preferred on the first pass while it is still current.
    val initialSnapshot = mediaManager.getSnapshot()
    val selectedMedia = initialSnapshot.items
    val imageResizer = mediaManager.cache
    val selectedMediaVersion: Long? = initialSnapshot.version
    return liveData{
        withContext(Dispatchers.Default) {
            var completed = false
            // A second pass runs only if the selection changed while compressing.
            repeat(2) {
                // repeat cannot break, so the second iteration returns early once the first has
                // committed.
                if (completed) {
                    return@repeat
                }
                val selectedSnapshotForUriAccess = mediaManager.getSnapshot()
                val validSelectedItems = mutableListOf<MediaFile>()
                var allSelectedItemsReadable = true
                selectedSnapshotForUriAccess.items.forEach { media ->
                    if (mediaManager.cacheMedia(media)) {
                        validSelectedItems.add(media)
                    } else {
                        allSelectedItemsReadable = false
                    }
                }
                // Unreadable items are removed only if replaceItems accepts the version just read;
                // otherwise the newer selection is kept as is.
                if (!allSelectedItemsReadable
                    && !mediaManager.replaceItems(validSelectedItems, selectedSnapshotForUriAccess.version)
                ) {
                    Log.w("MediaManager", "Selected media changed while resolving URI access; keeping latest selection")
                }
                if (!allSelectedItemsReadable) {
                    Logger.warn("Some selected media items could not be opened through their URI")
                }

                val selectedSnapshot = mediaManager.getSnapshot()
                // The first pass uses the requested list if it is non-empty and its version is
                // null or unchanged. For example, if it was requested at version 5 and is still 5,
                // the original list is used; at version 6, or on the second pass, the current
                // items are used.
                val snapshotImages = if (it == 0
                    && (selectedMediaVersion == null || selectedMediaVersion == selectedSnapshot.version)
                    && selectedMedia.isNotEmpty()
                ) {
                    selectedMedia
                } else {
                    selectedSnapshot.items
                }

                // Keeps only items still in the current selection whose content can be cached.
                val imagesWithUri = snapshotImages.filter { image ->
                    selectedSnapshot.items.any { selected ->
                        isSameMedia(selected, image)
                    } && mediaManager.cacheMedia(image)
                }

                val images = imagesWithUri.mapNotNull { media->
                    synchronized(media) {
                        val lock = mediaManager.getLockFor(media.path)

                        synchronized(lock) {
                            // Items that already have a compressed path are returned without
                            // compressing again.
                            if (!media.compressedPath.isNullOrEmpty()) {
                                return@mapNotNull media
                            }

                            try {
                                // A non-positive limit is passed as null; for example, maxWidth 0
                                // and maxHeight 800 pass null and 800.
                                val result = imageResizer.compressFile(
                                    media.path,
                                    if (maxWidth > 0) maxWidth else null,
                                    if (maxHeight > 0) maxHeight else null,
                                    quality
                                )
                                if (result == null) {
                                    Logger.warn("Unable to decode selected media: ${media.uri ?: media.path}")
                                    // A null result, like a caught exception, leaves this item out
                                    // of the emitted list instead of failing the batch.
                                    return@synchronized null
                                }
                                media.compressedPath = result.path
                                media.originalWidth = result.width
                                media.originalHeight = result.height
                                media.compressedWidth = result.scaledWidth
                                media.compressedHeight = result.scaledHeight
                                media
                            } catch (e: Exception) {
                                Logger.error(e)
                                null
                            }
                        }
                    }
                }

                // A false result means the write against this snapshot version was rejected, which
                // triggers the retry.
                completed = mediaManager.replaceItems(images, selectedSnapshot.version)
                if (completed) {
                    emit(images)
                } else {
                    Logger.warn("Selected media changed while compression was running; retrying with latest selection")
                }
            }

            // After two rejected commits, observers still receive a value, an empty list.
            if (!completed) {
                emit(emptyList())
            }
        }
    }
}
