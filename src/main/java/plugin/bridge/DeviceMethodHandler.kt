/*
 * Answers Flutter method-channel calls for device tasks: opening this app's system settings page,
 * reporting the device id, vendor channel and SDK level, saving image bytes to the gallery, and
 * rotating an image file into a new JPEG. Missing arguments get an "invalidParams" error, while an
 * undecodable image or a failed write replies false rather than an error. Unknown method names get
 * notImplemented.
 */
package plugin.bridge

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.youdao.homework_student.App
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import logging.Logger
import app.util.channel
import app.util.getDeviceId
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DeviceMethodHandler : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "dispatchAppSetting" -> {
                try {
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    // Starting an activity from a non-Activity context needs NEW_TASK, and the
                    // start here goes through App rather than an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The "package:<name>" URI selects this app's own details page in system
                    // settings.
                    intent.data = Uri.fromParts("package", App.getApp().packageName, null)
                    App.getApp().startActivity(intent)
                    result.success(true)
                } catch (e: Exception) {
                    Logger.report(e)
                    result.error("", null, null)
                }
            }
            "getDeviceId" -> {
                result.success(getDeviceId(App.getApp()))
            }
            "getVendor" -> {
                result.success(channel)
            }
            "getAndroidSdkInit" -> {
                result.success(Build.VERSION.SDK_INT)
            }
            "saveImageToGallery" -> {
                val data = call.argument<ByteArray>("data")
                val name = call.argument<String>("name")

                if (data == null || name == null) {
                    result.error("invalidParams", null, null)
                    return
                }

                // decodeByteArray returns null for bytes that are not a decodable image, and that
                // case replies false.
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                if (bitmap == null) {
                    result.success(false)
                    return
                }

                // Below Android 10 (Q) the legacy insertImage call is used; it returns the new
                // entry's URI string or null, so non-null means saved, and the finally block
                // recycles the bitmap either way.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        val success =
                            MediaStore.Images.Media.insertImage(
                                App.getApp().contentResolver, bitmap, name, ""
                            ) != null
                        result.success(success)
                    } catch (e: Exception) {
                        Logger.error(e, "Failed to save image to legacy MediaStore")
                        result.success(false)
                    } finally {
                        bitmap.recycle()
                    }
                    return
                }

                val contentResolver = App.getApp().contentResolver
                // The format is chosen from the name's suffix alone: "page.PNG" gives image/png
                // with PNG compression, while "page.jpg" or a name without an extension gives
                // JPEG.
                val mimeType = if (name.endsWith(".png", ignoreCase = true)) {
                    "image/png"
                } else {
                    "image/jpeg"
                }
                val compressFormat = if (mimeType == "image/png") {
                    Bitmap.CompressFormat.PNG
                } else {
                    Bitmap.CompressFormat.JPEG
                }
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                    put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/学习助手"
                    )
                    // IS_PENDING 1 keeps the new row hidden from other apps until its bytes are
                    // written and the flag is cleared to 0 below.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                var imageUri: Uri? = null
                try {
                    imageUri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                    // A null URI means no row was created, so there is nothing to delete; the
                    // finally block still recycles the bitmap on this early return.
                    if (imageUri == null) {
                        result.success(false)
                        return
                    }

                    val output = contentResolver.openOutputStream(imageUri)
                        ?: throw IOException("Unable to open MediaStore output stream")
                    output.use {
                        // A false return from compress is turned into an exception so the catch
                        // below deletes the half-written row.
                        if (!bitmap.compress(compressFormat, 100, it)) {
                            throw IOException("Unable to compress image")
                        }
                    }

                    val publishedValues = ContentValues().apply {
                        put(MediaStore.Images.Media.IS_PENDING, 0)
                    }
                    // Publishing fails if no row is updated, which also goes through the cleanup
                    // path.
                    if (contentResolver.update(imageUri, publishedValues, null, null) <= 0) {
                        throw IOException("Unable to publish MediaStore image")
                    }
                    result.success(true)
                } catch (e: Exception) {
                    Logger.error(e, "Failed to save image to MediaStore")
                    // Deleting the row keeps a pending, incomplete entry out of the gallery; a
                    // failed delete is only logged, so the reply is still false.
                    if (imageUri != null) {
                        try {
                            contentResolver.delete(imageUri, null, null)
                        } catch (cleanup: Exception) {
                            Logger.warn(cleanup, "Failed to delete incomplete MediaStore image")
                        }
                    }
                    result.success(false)
                } finally {
                    bitmap.recycle()
                }
            }
            "rotateImage" -> {
                val path = call.argument<String>("path")
                val addDegree = call.argument<Double>("rotation")
                val savePath = call.argument<String>("savePath")

                if (path == null || addDegree == null || savePath == null) {
                    result.error("invalidParams", null, null)
                    return
                }
                // decodeFile ignores EXIF orientation, so the stored EXIF rotation is added to the
                // requested one, and an unreadable EXIF counts as 0. For example, EXIF 90 plus a
                // requested 90.0 rotates the pixels by 180 degrees.
                var degree = try {
                    val exifInterface = ExifInterface(path)
                    exifInterface.rotationDegrees
                } catch (e: IOException) {
                    Logger.report(e)
                    0
                }

                // A missing or undecodable file is reported as false, as a failed save is.
                val originBitmap = BitmapFactory.decodeFile(path)
                if (originBitmap == null) {
                    result.success(false)
                    return
                }
                val matrix = Matrix()
                matrix.postRotate((addDegree + degree).toFloat())
                // Passing true enables filtering, which smooths the result when the angle is not a
                // multiple of 90.
                val targetBitmap = Bitmap.createBitmap(
                    originBitmap,
                    0,
                    0,
                    originBitmap.width,
                    originBitmap.height,
                    matrix,
                    true
                )
                // The output is always JPEG at quality 100 whatever extension savePath has;
                // success is true only if compress returns true and no exception is thrown.
                var success = true
                try {
                    FileOutputStream(File(savePath)).use { output ->
                        success = targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                        output.flush()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    success = false
                }

                originBitmap.recycle()
                result.success(success)
            }
            else -> result.notImplemented()
        }
    }
}
