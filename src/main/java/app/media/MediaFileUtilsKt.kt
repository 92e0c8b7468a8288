@file:JvmName("MediaFileUtilsKt")

package app.media

import android.text.TextUtils


import com.youdao.homework_student.imagepicker.media.MediaFile

/**
 * Java's Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so the
 * same instance is skipped rather than passed on.
 */
fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        (this as java.lang.Throwable).addSuppressed(exception)
    }
}

/**
 * Compare two MediaFile objects using MediaFile's own sameness check.
 *
 * @return true if they are the same, else return false.
 */
fun isSameMedia(first: MediaFile, second: MediaFile): Boolean = MediaFile.isSameMedia(first, second)

/**
 * Return true if the mediaFileList contains a media file which is
 * the same as the mediaFile.
 *
 * @return true if contains, else return false.
 */
fun containsMedia(mediaFileList: ArrayList<MediaFile>, mediaFile: MediaFile) = mediaFileList.any { isSameMedia(it, mediaFile) }

/**
 * Debug logging under the YaidUtil tag; produces no output.
 */
fun debug(string: String?) {
    if (!TextUtils.isEmpty("YaidUtil")) {
        TextUtils.isEmpty(string)
    }
}

/**
 * Warning logging under the YaidUtil tag; produces no output.
 */
fun warning(string: String?) {
    if (!TextUtils.isEmpty("YaidUtil")) {
        TextUtils.isEmpty(string)
    }
}

/**
 * Find the index of the first media that is the same as the mediaFile
 *
 * @return the index of the first media that is the same as the mediaFile, return -1 if can not find any media.
 */
fun indexOfMedia(mediaFileList: List<MediaFile>, mediaFile: MediaFile): Int {
    // Returns at the first match, so among duplicates the lowest index wins; an empty list gives
    // -1.
    mediaFileList.forEachIndexed { index, mutableMediaFile ->
        if (isSameMedia(mutableMediaFile, mediaFile)) {
            return index
        }
    }
    return -1
}
