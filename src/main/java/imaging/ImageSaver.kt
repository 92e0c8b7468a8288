/*
 * Writes a bitmap as a JPEG at quality 95 and answers its absolute path. save builds the name from
 * the clock and a counter shared by the whole process, so two saves in the same millisecond still
 * get different names. saveImage is the same call, while saveTo writes under the caller's name and
 * overwrites any file already there.
 */
package imaging

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger

/** Writes pictures as JPEG files with names that do not repeat. */
object ImageSaver {
    private val counter = AtomicInteger()

    /** Into saveDir, or the app's files folder without one; answers the file's path. */
    @JvmStatic
    fun save(bitmap: Bitmap, context: Context, saveDir: String?): String =
        saveTo(bitmap, saveDir ?: context.filesDir.absolutePath, "scan_${System.currentTimeMillis()}_${counter.incrementAndGet()}")

    @JvmStatic
    fun saveImage(bitmap: Bitmap, context: Context, saveDir: String?): String = save(bitmap, context, saveDir)

    @JvmStatic
    fun saveTo(bitmap: Bitmap, dir: String, name: String): String {
        val file = File(dir, "$name.jpg")
        // Missing folders are created; if that fails, the failure shows up when FileOutputStream
        // throws.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }
}
