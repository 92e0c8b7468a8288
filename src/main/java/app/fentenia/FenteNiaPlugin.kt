/*
 * A Flutter plugin on the "paper_scan" channel that finds a document in a photo and crops it,
 * using OpenCV and SmartCropper. onAttachedToEngine stores the context, creates a single-thread
 * executor, starts loading OpenCV and registers the scan platform view. A "cropImage" call waits
 * in pendingCrops until openCvReady is true; otherwise it goes to cropImageByPath, which works off
 * the main thread and posts its reply through mainHandler. "cropImageByPoints" runs on the calling
 * thread with corners supplied by Dart. The activity hooks pass the activity lifecycle to
 * lifecycleTracker.
 */
package app.fentenia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import androidx.annotation.NonNull
import androidx.exifinterface.media.ExifInterface
import com.youdao.detect.SmartCropper
import com.youdao.paper_scan.FlutterImageInfo
import engine.plugin.FlutterPlugin
import engine.plugin.FlutterPlugin.PluginBinding as FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import analysis.ScanGeometry
import com.google.gson.Gson
import imaging.ImageSaver
import org.opencv.android.OpenCVLoader

class FenteNiaPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    private var context: Context? = null

    private var executor: ExecutorService? = null

    /**
     * Only the existence check runs on the caller. The job decodes the image, writes an upright
     * raw copy to saveDir, then tries to detect and crop the page. Every reply is posted to the
     * main looper, because Flutter results must be delivered on the platform thread.
     */
    internal fun cropImageByPath(result: Result, path: String, saveDir: String) {

        val srcFile = File(path)
        if (!srcFile.exists()) {
            result.error("cropBitmapByPath: file not exists", path, null)
            return
        }

        // crop async
        val job: () -> Unit = job@{
            // The field is read once into a local so the job sees a single value, even if
            // onDetachedFromEngine clears the field meanwhile.
            val context: Context? = context
            if (context == null) {
                mainHandler.post { result.error("Context is null", null, null) }
            } else {
                val sourceBitmap = BitmapFactory.decodeFile(path)
                if (sourceBitmap == null) {
                    mainHandler.post { result.error("cropBitmapByPath: decode failed", path, null) }
                    return@job
                }
                // 1. copy image

                var rotateDegree = 0
                // If the EXIF data cannot be read, rotateDegree stays 0 and the file is copied
                // unrotated.
                try {
                    val exifInterface = ExifInterface(srcFile)
                    rotateDegree = exifInterface.rotationDegrees
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                var isCopySuccess = false
                val pngName = "raw_" + System.currentTimeMillis() + ".png"
                val rawFile = File(saveDir, pngName)

                // With no rotation the original bytes are copied unchanged. Otherwise the decoded
                // bitmap is rotated and re-encoded; for example, 90° turns a 4000x3000 image into
                // 3000x4000.
                if (rotateDegree == 0) {
                    val uri: Uri = Uri.fromFile(srcFile)
                    try {
                        val reader: InputStream? = context.contentResolver.openInputStream(uri)
                        if (null != reader) {
                            // If the output file cannot be opened, the reader is closed before
                            // rethrowing, and the outer catch logs the error, leaving
                            // isCopySuccess false.
                            val writer: OutputStream = try { FileOutputStream(rawFile) } catch (e: IOException) { reader.close(); throw e }
                            val buffer = ByteArray(1024 * 2)
                            val bufferReader = BufferedInputStream(reader, buffer.size)
                            val bufferWriter = BufferedOutputStream(writer, buffer.size)
                            try {
                                var len: Int
                                // Copies in chunks of up to 2048 bytes until read returns -1.
                                while (bufferReader.read(buffer, 0, buffer.size).also { len = it } != -1) {
                                    bufferWriter.write(buffer, 0, len)
                                }
                                bufferWriter.flush()
                            } finally {
                                try {
                                    bufferWriter.close()
                                } catch (ignore: IOException) {
                                }
                                try {
                                    bufferReader.close()
                                } catch (ignore: IOException) {
                                }
                            }
                            // The underlying streams are closed again after their buffered
                            // wrappers have been closed in the finally block.
                            reader.close()
                            writer.close()
                            isCopySuccess = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val m = Matrix()
                    m.postRotate(rotateDegree.toFloat())
                    val rotatedRawBitmap =
                        Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.width, sourceBitmap.height, m, true)
                    try {
                        val fos = FileOutputStream(rawFile)
                        rotatedRawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()
                        isCopySuccess = true
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                var info: FlutterImageInfo? = null

                if (isCopySuccess) {
                    val rawPath = rawFile.absolutePath
                    // info starts with only the raw path, so a failed detection still returns the
                    // copied image.
                    info = FlutterImageInfo(rawPath)

                    // 2. check and crop image
                    var pointArray: Array<Point>? = SmartCropper.scan(sourceBitmap)
                    // Detected corners are kept only if ScanGeometry accepts them, with a 1/3.0
                    // ratio threshold relative to the bitmap size, and they form a quadrilateral.
                    // Otherwise they are cleared, and the reply carries no crop.
                    if (pointArray != null
                        && ScanGeometry.isRatioValid(
                            pointArray, Size(sourceBitmap.width, sourceBitmap.height), 1 / 3.0
                        ) && ScanGeometry.isQuadrilateral(pointArray)
                    ) {
                        // validate success
                    } else {
                        pointArray = null
                    }

                    if (null != pointArray) {
                        val cropped = SmartCropper.crop(sourceBitmap, pointArray)
                        if (null != cropped) {
                            val croppedPath = ImageSaver.saveImage(cropped, context, saveDir)
                            // On a successful crop, info is replaced by the raw path, the corners
                            // flattened to integers by PointsConverter, and the saved cropped
                            // path.
                            info = FlutterImageInfo(
                                rawPath, PointsConverter.toIntList(pointArray), croppedPath
                            )
                            cropped.recycle()
                        } else {
                            Log.w(TAG, "cropBitmapByPath: saveImage2 failed")
                        }
                    }
                    // The source bitmap is recycled before replying, whether or not a crop was
                    // made.
                    sourceBitmap.recycle()

                    mainHandler.post { result.success(Gson().toJson(info)) }

                } else {
                    mainHandler.post { result.error("Copy raw file failed", null, null) }
                }
            }
        }

        // The single-thread executor runs crop jobs one at a time. Once it has been shut down,
        // each call starts its own thread instead.
        if (executor != null && executor!!.isShutdown.not()) {
            val currentExecutor = executor
            currentExecutor?.execute(job)
        } else {
            // if executor shutdown, then use thread?
            val thread = Thread(job)
            thread.start()
        }
    }

    /**
     * Holds the arguments and the unanswered Result of a crop requested before OpenCV was ready.
     */
    data class PendingCropImages(val path: String, val saveDir: String, val result: Result)

    /**
     * Filled by onMethodCall when openCvReady is false; those Results are not answered here.
     */
    internal val pendingCrops: ArrayList<PendingCropImages> = ArrayList()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var openCvCallback: OpenCvLoaderCallback? = null
    /**
     * Given the activity Lifecycle on attach and null on every activity detach.
     */
    internal val lifecycleTracker = ActivityLifecycleTracker()
    private var activityBinding: ActivityPluginBinding? = null

    /**
     * The context is stored before OpenCvLoaderCallback is created, because the callback is given
     * it.
     */
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        val context = flutterPluginBinding.context
        this.context = context
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "paper_scan")
        channel.setMethodCallHandler(this)
        executor = Executors.newSingleThreadExecutor()

        openCvCallback = OpenCvLoaderCallback(this, context)
        // openCvReady lives in the companion object, so it is shared by all plugin instances and
        // loading is attempted only while it is false. If the bundled library is found, the
        // callback is invoked directly instead of through initAsync.
        if (!openCvReady) {
            if (!OpenCVLoader.initDebug()) {
                Log.d("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization")
                openCvCallback?.let { OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION, context, it) }
            } else {
                Log.d("OpenCV", "OpenCV library found inside package. Using it!")
                openCvCallback!!.onManagerConnected(0)
            }
        }

        // Dart code embeds the scan view under this view type; ScanViewCallbacks receives this
        // plugin.
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "paper_scan/scanView",
            ScanViewFactory(
                flutterPluginBinding.binaryMessenger, ScanViewCallbacks(this)
            )
        )
    }

    override fun onMethodCall(@NonNull call: MethodCall, result: Result) {
        when (call.method) {
            "init" -> {
                // If context is null, initialization is skipped but the call still reports
                // success.
                context?.let { SmartCropper.initialize(it) }
                result.success(null)
            }
            "cropImage" -> {
                // The unchecked casts throw if an argument is missing or has another type.
                val map: Map<String, Any> = call.arguments as Map<String, Any>
                val path = map["path"] as String
                val saveDir = map["saveDir"] as String

                if (openCvReady) {
                    cropImageByPath(result, path, saveDir)
                } else {
                    // if openCv is not ready, add processing and wait.
                    pendingCrops.add(PendingCropImages(path, saveDir, result))
                }
            }
            "cropImageByPoints" -> {
                // Runs synchronously on the thread delivering the call, and expects exactly 8
                // coordinates as x0, y0, …, x3, y3.
                val map: Map<String, Any> = call.arguments as Map<String, Any>
                val rawPath = map["rawPath"] as String
                val croppedPath = map["croppedPath"] as String
                val coordinates = map["coordinates"] as List<Number>

                if (!openCvReady) {
                    result.error("OpenCv not Ready", null, null)
                    return
                }
                val file = File(rawPath)
                // A wrong coordinate count gets the same error as a missing file.
                if (!file.exists() || coordinates.size != 8) {
                    result.error("cropBitmapByPath: file not exists", rawPath, null)
                    return
                }
                var res = false
                val sourceBitmap = BitmapFactory.decodeFile(rawPath)
                val points = Array(4) {
                    Point(
                        coordinates[it * 2].toDouble().toInt(),
                        coordinates[it * 2 + 1].toDouble().toInt()
                    )
                }
                // An undecodable file counts as a failed crop.
                val cropped = sourceBitmap?.let { SmartCropper.crop(it, points) }
                if (null != cropped) {
                    val croppedFile = File(croppedPath)
                    try {
                        val fos = FileOutputStream(croppedFile)
                        cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()
                        res = true
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    cropped.recycle()
                } else {
                    Log.w(TAG, "cropBitmapByPath: saveImage2 failed")
                }
                sourceBitmap?.recycle()

                // Replies true only when the cropped JPEG was written. A decode failure, a null
                // crop or an IOException all give false rather than an error.
                result.success(res)
            }
            "release" -> {
                SmartCropper.release()
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * shutdown lets queued jobs finish. A job that reads the context after it is cleared posts
     * "Context is null".
     */
    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        if (executor != null) {
            executor!!.shutdown()
        }
        channel.setMethodCallHandler(null)
        context = null
    }

    private fun attachLifecycle(lifecycle: HiddenLifecycleReference?) {
        this.lifecycleTracker.attach(lifecycle?.lifecycle)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.activityBinding = binding
        // The tracker is updated only when the lifecycle is a HiddenLifecycleReference; otherwise
        // the previous one stays attached.
        if (binding.lifecycle is HiddenLifecycleReference) {
            attachLifecycle(binding.lifecycle as HiddenLifecycleReference)
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        this.activityBinding = null
        attachLifecycle(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.activityBinding = binding
        if (binding.lifecycle is HiddenLifecycleReference) {
            attachLifecycle(binding.lifecycle as HiddenLifecycleReference)
        }
    }

    override fun onDetachedFromActivity() {
        this.activityBinding = null
        attachLifecycle(null)
    }

    companion object {
        private const val TAG = "FenteNiaPlugin"
        /**
         * Read by onMethodCall and onAttachedToEngine; nothing in this class sets it.
         */
        internal var openCvReady = false
    }
}
