/*
 * Embeds a CameraX preview in a Flutter platform view, finds a sheet of paper's four corners in
 * each analysis frame, draws them as an overlay, and captures, rotates, crops and saves a photo
 * when the edges stay stable or when Flutter asks for one. Construction reads the creation params,
 * inflates the layouts, starts two single-thread executors and posts CameraTask; setUpCamera then
 * obtains the provider and selector, setupPreviewAndAnalysis builds the use cases, and
 * bindUseCases binds them to the lifecycle owner. The analysis thread, the capture thread and
 * main-thread method calls all read and write the flags scanActive, takingPicture and
 * autoCaptureAllowed, which decide whether frames are drawn and whether an automatic capture may
 * start. Results, tips and state changes go back to Flutter as events on this view's
 * MethodChannel, posted to the main thread. dispose does its teardown only on the main thread;
 * called from another thread, it posts StopTask and returns.
 */
package com.youdao.paper_scan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.MainThread
import androidx.annotation.UiThread
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import analysis.PaperAnalyzer
import analysis.ScanGeometry
import app.fentenia.AnalysisThreadFactory
import app.fentenia.CameraTask
import app.fentenia.CaptureThreadFactory
import app.fentenia.EdgesStableJudge
import app.fentenia.FlashUnsupportedModels
import app.fentenia.GlobalLayoutListener
import app.fentenia.LayoutTask
import app.fentenia.PointsConverter
import app.fentenia.ResultTask
import app.fentenia.ResumeTask
import app.fentenia.StopTask
import app.fentenia.TorchObserver
import app.fentenia.ViewTask
import com.google.gson.Gson
import com.youdao.detect.SmartCropper
import helpers.IntEnums
import imaging.HomPoint
import imaging.ImageSaver
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * 扫描页面上的视图，通过 [PlatformView] 实现。
 *
 */
class ScanView(
    private val context: Context,
    private val viewId: Int,
    creationParams: Map<String?, Any?>,
    binaryMessenger: BinaryMessenger,
    lifecycleCallback: () -> LifecycleOwner
) : PlatformView, MethodChannel.MethodCallHandler, LifecycleEventObserver {
    /**
     * Above API level 23 the analysis stream delivers RGBA_8888 frames; otherwise it delivers
     * YUV_420_888. PaperAnalyzer and the brightness rule both receive this flag, so they read the
     * buffer with the same layout the stream produces.
     */
    private val useRgbaFormat = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
    // 闪光灯开启状态
    private var flashOn = false
    /**
     * Set when a capture starts and cleared by finishCapture. Both the automatic path in
     * resultCallback and the "takePicture" method call check it, so neither starts a new capture
     * while one is pending.
     */
    private var takingPicture = false
    /**
     * Registered on rootLayout's ViewTreeObserver in init and removed in dispose. The observer
     * keeps a reference to this listener, and through it to this view, until it is removed.
     */
    private val globalLayoutListener = GlobalLayoutListener(this)
    private val windowAttachListener: ViewTreeObserver.OnWindowAttachListener =
        object : ViewTreeObserver.OnWindowAttachListener {
            override fun onWindowAttached() {
                Log.d(TAG, "onWindowAttached")
                // The layout work is posted to the main looper with code 1 rather than run inside
                // the attach callback.
                mainHandler.post(LayoutTask(this@ScanView, 1))
            }

            override fun onWindowDetached() {
                Log.d(TAG, "onWindowDetached")
            }
        }

    /**
     * Fills the inside of the detected quadrilateral. drawOverlay draws it before the outline, so
     * the stroke sits on top of the fill.
     */
    private val overlayFillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = 0x40000000
    }
    /**
     * rectPath and strokePath are reused for every frame and reset before each draw, so drawing
     * allocates no new Path objects.
     */
    private val rectPath = Path()
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.parseColor("#35A5FF")
        strokeWidth = 2f
    }
    private val strokePath = Path()
    /**
     * Thick stroke with round caps and joins, used for the eight short corner marks in
     * drawOverlay.
     */
    private val highlightPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.parseColor("#35A5FF")
        strokeWidth = 8f
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * overlay and canvas are lateinit and are created in setupPreviewAndAnalysis from
     * objectRectView's measured size. Reading either one before that method has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var overlay: Bitmap
    private lateinit var canvas: Canvas
    private lateinit var viewFinder: PreviewView
    /**
     * Shows the overlay bitmap on top of the preview. It is assigned in init from the inflated
     * camera layout.
     */
    private var objectRectView: ImageView
    /**
     * Created on the first analysis result, with a threshold of min(width, height) / 30 of that
     * frame. A 640x480 analysis frame gives 480 / 30 = 16. Later frames reuse this judge even if
     * the frame size changes.
     */
    private var edgesStableJudge: EdgesStableJudge? = null
    /**
     * The camera fields are filled in stages: setUpCamera sets cameraProvider and cameraSelector,
     * setupPreviewAndAnalysis builds the three use cases, and bindUseCases sets camera.
     * bindUseCases throws IllegalStateException if the provider or selector is still null.
     */
    private var cameraSelector: CameraSelector? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null

    /** 根布局所占的区域 */
    private var screenRect: Rect? = null
    /**
     * Read once in setupPreviewAndAnalysis. mapPoints handles only ROTATION_0 and ROTATION_90; for
     * any other rotation all four returned points stay at (0,0). processCapturedBitmap rotates the
     * photo only while this is 0.
     */
    private var displayRotation = 0
    /**
     * getView returns this layout. The camera layout and, in debug mode, the debug layer are
     * inflated into it.
     */
    private val rootLayout = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
    /**
     * The channel name includes viewId, so each platform view instance has its own channel. The
     * Dart side must build the same name to reach this view.
     */
    private val methodChannel = MethodChannel(binaryMessenger, "paper_scan/scanView$viewId").apply {
        setMethodCallHandler(this@ScanView)
    }
    /**
     * Analysis and capture callbacks run on executor threads. View updates and Flutter calls are
     * therefore posted through this main-looper handler, and dispose clears its queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Defaults to 2.0. It is replaced by the "androidSizeScale" creation param when that param is
     * present.
     */
    private var androidSizeScale = 2.0
    /**
     * Set in setUpCamera from viewFinder's display. It stays null if the view has no display at
     * that point, and then onDisplayChanged matches no display. displayListener only reacts to
     * changes on the display with this id.
     */
    private var displayId: Int? = -1
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    private val lifecycleOwner: LifecycleOwner = lifecycleCallback()
    private val analysisExecutor: ExecutorService
    private val captureExecutor: ExecutorService
    /**
     * Lies under the app's internal files directory. Debug mode saves here the photos whose edges
     * failed validation, with their marked edges.
     */
    private val failedImagesDir =
        context.filesDir.absolutePath + File.separator + "FailedImages"
    /**
     * Looked up on first use, which is the registerDisplayListener call in init.
     */
    private val displayManager by lazy { context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        // When the device rotates, this updates the target rotation of capture and analysis, so
        // later images report rotationDegrees for the new orientation. It does not update the
        // preview use case or displayRotation.
        override fun onDisplayChanged(displayId: Int) {
            val view = viewFinder
            if (this@ScanView.displayId == displayId && view.display != null) {
                Log.d(TAG, "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
                imageAnalysis?.targetRotation = view.display.rotation
            }
        }

        override fun onDisplayRemoved(displayId: Int) = Unit
    }
    /**
     * previewReadySent and firstRectSent each make their Flutter event fire at most once per view
     * instance: previewReady the first time the stream reaches STREAMING, and firstRect the first
     * time a quadrilateral is drawn.
     */
    private var previewReadySent = false
    private var firstRectSent = false
    /**
     * While this is false, resultCallback ignores results and the scanFlag lambda handed to
     * PaperAnalyzer returns false. takePicture clears it; processCapturedBitmap, the capture-error
     * path, notifyTakePictureFailed and "startScan" set it back. The "autoStartScan" param
     * replaces the initial value in init.
     */
    private var scanActive = true
    /**
     * When true, stable edges start a capture, and a photo whose edges fail validation ends in
     * onFailed. When false, such a photo is still reported through onSuccess, with only the
     * uncropped path. Set by "setAutoTakePhoto".
     */
    private var autoTakePhoto = true
    /**
     * Cleared when an automatic capture starts and by "stopScan". Only "startScan" and
     * notifyTakePictureFailed set it back. After a successful automatic capture it therefore stays
     * false until Flutter sends "startScan".
     */
    private var autoCaptureAllowed = true
    private var saveDir: String? = null
    private var debugEnabled = false
    /**
     * Holds an entry of IntEnums.values(2), chosen by index. processCapturedBitmap compares it
     * with 2 to decide how far to rotate the photo.
     */
    private var takePictureOrientation = 0
    private val imageAnalyzer: PaperAnalyzer
    private val torchObserver: TorchObserver

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        saveDir = creationParams["saveDir"] as String?
        debugEnabled = creationParams["enableDebug"] as Boolean? ?: false
        androidSizeScale = (creationParams["androidSizeScale"] as Double?) ?: androidSizeScale
        // "autoStartScan" and "takePictureOrientation" are cast without a fallback, so
        // construction throws if either is missing or has another type. "saveDir", "enableDebug"
        // and "androidSizeScale" are optional.
        scanActive = creationParams["autoStartScan"] as Boolean
        val takePictureOrientationIndex = creationParams["takePictureOrientation"] as Int
        // An index outside the array returned by IntEnums.values(2) throws
        // ArrayIndexOutOfBoundsException, both here and in "changeTakePictureOrientation".
        takePictureOrientation = IntEnums.values(2)[takePictureOrientationIndex]
        LayoutInflater.from(context).inflate(R.layout.view_camera_scan, rootLayout)
        // The debug layer is inflated after the camera layout, so it draws above the preview.
        if (debugEnabled) {
            LayoutInflater.from(context).inflate(R.layout.debug_layer, rootLayout)
            rootLayout.findViewById<ImageView>(R.id.detect_bitmap)?.apply {
                alpha = 0.8f
            }
            rootLayout.findViewById<TextView>(R.id.other_info_text)
        }
        viewFinder = rootLayout.findViewById(R.id.view_finder)
        objectRectView = rootLayout.findViewById(R.id.view_object_rect)
        // Both listeners are removed again in dispose.
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        rootLayout.viewTreeObserver.addOnWindowAttachListener(windowAttachListener)

        // Frames are analysed one at a time on their own thread. Capture callbacks, including the
        // slow decode, crop and save, run on a separate thread, so a capture does not hold up
        // analysis.
        analysisExecutor = Executors.newSingleThreadExecutor(AnalysisThreadFactory())
        captureExecutor = Executors.newSingleThreadExecutor(CaptureThreadFactory())
        // With a null handler, display callbacks are delivered on the looper of the thread that
        // constructs this view.
        displayManager.registerDisplayListener(displayListener, null)

        // View.post holds CameraTask until the view's message queue runs, which for a detached
        // view is after it has been attached.
        viewFinder.post(CameraTask(this, 0))

        // resultCallback runs on the analysis executor for each analysed frame. It draws the
        // overlay, may start an automatic capture, and forwards any tip text.
        imageAnalyzer = PaperAnalyzer(
            resultCallback = { edges, analyzerImageSize, _, tips ->
                if (scanActive) {
                    drawOverlay(edges, analyzerImageSize)
                    // The Elvis operator creates the judge only when none exists yet, so its
                    // threshold comes from the first frame's size.
                    edgesStableJudge ?: setEdgesStableJudge(
                        EdgesStableJudge(
                            min(
                                analyzerImageSize.width,
                                analyzerImageSize.height
                            ) / 30
                        )
                    )
                    // takingPicture and autoCaptureAllowed keep frames that arrive before the
                    // capture finishes from starting a second one. takePicture sets the same flags
                    // again.
                    if (autoTakePhoto && edgesStableJudge!!.isStable(edges)) {
                        if (!takingPicture && autoCaptureAllowed) {
                            notifyTakePictureStart()
                            setTakingPicture()
                            disableAutoCapture()
                            takePicture(
                                ScanViewStopCallback(this),
                                ImageInfoCallback(this)
                            )
                        }
                    }
                    // Tips go to Flutter only while scanning is active and only when the text is
                    // not empty.
                    if (tips != null && !TextUtils.isEmpty(tips.text())) {
                        showTips(tips.text()!!)
                    }
                }
            },
            imageRgbaFormat = useRgbaFormat,
            scanFlag = { scanActive },
            logImageExif = { _, _, _ -> },
            rules = listOf(
                FarDistanceCheck(),
                MediumDistanceCheck(),
                ShapeCheck(),
                object : PaperAnalyzer.Check {
                    override fun text(): String? = null
                    // Maps the corners to screen space and requires the horizontal distance
                    // between corners 0 and 1 to be smaller than the vertical distance between
                    // corners 1 and 2. For example, (100,200), (500,210), (510,800) gives 400 <
                    // 590, so the check passes. screenRect is assigned in setupPreviewAndAnalysis
                    // before the analyzer is attached.
                    override fun isValid(edges: Array<Point>, image: ImageProxy): Boolean {
                        val imageSize = Size(image.width, image.height)
                        val points = mapPoints(edges, imageSize, screenRect!!)
                        return abs(points[0].x - points[1].x) < abs(points[1].y - points[2].y)
                    }
                }
            ),
            pauseRules = listOf(
                CloseDistanceCheck(),
                object : PaperAnalyzer.Check {
                    override fun text(): String? = "请将手机平行纸面拍摄"
                    // Rounds the mapped corners to ints and builds l1..l4 with HomPoint.cross from
                    // the corner pairs (p1,p2), (p1,p4), (p2,p3) and (p4,p3). The first two
                    // coordinates of each result are compared by angle below.
                    override fun isValid(edges: Array<Point>, image: ImageProxy): Boolean {
                        val imageSize = Size(image.width, image.height)
                        val points = mapPoints(edges, imageSize, screenRect!!)
                        val point =
                            Array(points.size) { Point(points[it].x.toInt(), points[it].y.toInt()) }
                        val p1 = HomPoint(intArrayOf(point[0].x, point[0].y))
                        val p2 = HomPoint(intArrayOf(point[1].x, point[1].y))
                        val p3 = HomPoint(intArrayOf(point[2].x, point[2].y))
                        val p4 = HomPoint(intArrayOf(point[3].x, point[3].y))
                        val l1 = HomPoint.cross(p1, p2)
                        val l2 = HomPoint.cross(p1, p4)
                        val l3 = HomPoint.cross(p2, p3)
                        val l4 = HomPoint.cross(p4, p3)
                        val x1 = l1.coord(0)
                        val y1 = l1.coord(1)
                        val x2 = l2.coord(0)
                        val y2 = l2.coord(1)
                        val x3 = l3.coord(0)
                        val y3 = l3.coord(1)
                        val x4 = l4.coord(0)
                        val y4 = l4.coord(1)

                        // 四条边两两之间的夹角，均接近 90 度时视为平行拍摄
                        val angles = DoubleArray(4)
                        // Each angle is acos(dot / (|a|·|b|)) in degrees, for the pairs (l1,l2),
                        // (l1,l3), (l4,l3) and (l4,l2). For example, (0,1) against (1,0) gives a
                        // dot product of 0, which is 90°. If a length is zero, the result is NaN
                        // and the check below fails.
                        angles[0] =
                            Math.toDegrees(
                                acos(
                                    (x1 * x2 + y1 * y2).toDouble() / (sqrt((x1 * x1 + y1 * y1).toDouble()) * sqrt(
                                        (x2 * x2 + y2 * y2).toDouble()
                                    ).toFloat())
                                )
                            )
                        angles[1] =
                            Math.toDegrees(
                                acos(
                                    (x1 * x3 + y1 * y3).toDouble() / (sqrt((x1 * x1 + y1 * y1).toDouble()) * sqrt(
                                        (x3 * x3 + y3 * y3).toDouble()
                                    ).toFloat())
                                )
                            )
                        angles[2] =
                            Math.toDegrees(
                                acos(
                                    (x4 * x3 + y4 * y3).toDouble() / (sqrt((x4 * x4 + y4 * y4).toDouble()) * sqrt(
                                        (x3 * x3 + y3 * y3).toDouble()
                                    ).toFloat())
                                )
                            )
                        angles[3] =
                            Math.toDegrees(
                                acos(
                                    (x4 * x2 + y4 * y2).toDouble() / (sqrt((x4 * x4 + y4 * y4).toDouble()) * sqrt(
                                        (x2 * x2 + y2 * y2).toDouble()
                                    ).toFloat())
                                )
                            )
                        // All four angles must lie within 6° of 90°: 84° to 96° passes and 97°
                        // fails.
                        return abs(angles[0] - 90) <= 6 && abs(angles[1] - 90) <= 6 && abs(angles[2] - 90) <= 6 && abs(
                            angles[3] - 90
                        ) <= 6
                    }
                },
                object : PaperAnalyzer.Brightness {
                    override fun text(): String? = "请移至明亮处或打开手电筒"
                    // Averages the bytes of plane 0, read as unsigned values from 0 to 255, and
                    // counts the frame as bright when the average is above 70. For YUV frames
                    // plane 0 is luma. For RGBA frames it holds the interleaved channels, and
                    // every fourth byte (alpha) is skipped; for example, pixel bytes 200, 10, 10
                    // average to about 73.3, which is bright.
                    override fun isBright(image: ImageProxy): Boolean {
                        // 以第一个平面的平均亮度判断
                        val buffer = image.planes[0].buffer
                        // Rewinding makes the copy start at the beginning of the buffer, even if
                        // an earlier reader moved its position.
                        buffer.rewind()
                        val data = ByteArray(buffer.remaining())
                        buffer.get(data)
                        // RGBA frames carry an alpha byte after every pixel; it is left out.
                        val avg = data.filterIndexed { i, _ -> !useRgbaFormat || i % 4 != 3 }.map { it.toInt() and 0xff }.average()
                        return avg > 70
                    }
                }
            )
        )
        // Created here and attached to the bound camera's torch state in bindUseCases.
        // bindUseCases and dispose remove it again.
        torchObserver = TorchObserver()
    }

    /**
     * Scales the frame by the larger of the two screen-to-image ratios, so the image covers the
     * screen, and centres it with dx/dy offsets. An offset is negative on the axis that overflows
     * the screen.
     */
    private fun mapPoints(coordinates: Array<Point>, imageSize: Size, screenSize: Rect): Array<PointF> {
        //
        // 将分析图像中的坐标换算为屏幕坐标，考虑旋转后的情况以及预览被裁切的部分。
        //
        val newCoordinates = arrayOf(PointF(), PointF(), PointF(), PointF())
        @Suppress("NON_EXHAUSTIVE_WHEN") when (displayRotation) {
            Surface.ROTATION_0 -> {
                // 屏幕竖屏时，分析图像的宽高需要互换。
                val rotateHeight = imageSize.height
                val rotatedWidth = imageSize.width
                // 先计算出 Preview 是被上下切掉还是左右切掉的
                val overlapping: Boolean =
                    (screenSize.width().toFloat() / rotateHeight) > (screenSize.height()
                        .toFloat() / rotatedWidth)
                // scale 是将原始尺寸放大到屏幕尺寸所需要的放大率
                val scale: Float =
                    max(screenSize.width() / rotateHeight.toFloat(), screenSize.height() / rotatedWidth.toFloat())
                var dx: Float
                var dy: Float
                if (overlapping) {
                    // Preview 上下被切掉的
                    dx = 0f
                    dy = (screenSize.height() - rotatedWidth * scale) / 2
                } else {
                    // Preview 左右被切掉的
                    dx = (screenSize.width() - rotateHeight * scale) / 2
                    dy = 0f
                }
                // Each output corner i comes from input corner i-1, wrapping around, with x' =
                // (rotateHeight - y)·scale + dx and y' = x·scale + dy. For a 640x480 frame on a
                // 1080x2160 screen: 2.25 < 3.375, so scale = 3.375, dx = (1080 - 1620) / 2 = -270
                // and dy = 0. Input corner 3 at (100,50) becomes (1181.25, 337.5).
                newCoordinates[0].x = (rotateHeight - coordinates[3].y) * scale + dx
                newCoordinates[0].y = coordinates[3].x * scale + dy
                newCoordinates[1].x = (rotateHeight - coordinates[0].y) * scale + dx
                newCoordinates[1].y = coordinates[0].x * scale + dy
                newCoordinates[2].x = (rotateHeight - coordinates[1].y) * scale + dx
                newCoordinates[2].y = coordinates[1].x * scale + dy
                newCoordinates[3].x = (rotateHeight - coordinates[2].y) * scale + dx
                newCoordinates[3].y = coordinates[2].x * scale + dy
            }

            Surface.ROTATION_90 -> {
                // 屏幕横屏时，分析图像的宽高与屏幕方向一致。
                val isOverlapping: Boolean =
                    (screenSize.width().toFloat() / imageSize.width) > (screenSize.height()
                        .toFloat() / imageSize.height)
                var wid = imageSize.width
                var heg = imageSize.height
                // For a 640x480 frame on a 2160x1080 screen: 3.375 > 2.25, so isOverlapping is
                // true, scale = 3.375, dx = 0 and dy = (1080 - 1620) / 2 = -270. Corners keep
                // their order and are not rotated.
                val scale = max(screenSize.width() / imageSize.width.toFloat(), screenSize.height() / imageSize.height.toFloat())
                var dx: Float
                var dy: Float

                if (isOverlapping) {
                    dx = 0f
                    dy = (screenSize.height() - heg * scale) / 2
                } else {
                    dx = (screenSize.width() - wid * scale) / 2
                    dy = 0f
                }

                newCoordinates[0].x = coordinates[0].x * scale + dx
                newCoordinates[0].y = coordinates[0].y * scale + dy
                newCoordinates[1].x = coordinates[1].x * scale + dx
                newCoordinates[1].y = coordinates[1].y * scale + dy
                newCoordinates[2].x = coordinates[2].x * scale + dx
                newCoordinates[2].y = coordinates[2].y * scale + dy
                newCoordinates[3].x = coordinates[3].x * scale + dx
                newCoordinates[3].y = coordinates[3].y * scale + dy
            }

        }


        return newCoordinates
    }

    /**
     * Sends {"message": text} as the showTipsText event. The event is posted to the main thread.
     */
    private fun showTips(message: String) {
        dispatchEvent("showTipsText", Gson().toJson(mapOf("message" to message)))
    }

    /**
     * Wraps bindUseCases so that an IllegalStateException from a missing provider or selector
     * becomes a log entry and a toast instead of propagating.
     */
    internal fun bindCameraProvider() {
        try {
            bindUseCases()
        } catch (e: Exception) {
            Log.e(TAG, "setUpCamera: ", e)
            Toast.makeText(context, "相机初始化失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Must run after layout and while the view is attached. A zero measured size makes
     * Bitmap.createBitmap throw, and a detached rootLayout has a null display.
     */
    @SuppressLint("RestrictedApi")
    @UiThread
    private fun setupPreviewAndAnalysis() {
        val w = objectRectView.measuredWidth
        val h = objectRectView.measuredHeight
        overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // 更改画布尺寸
        canvas = Canvas(overlay)
        objectRectView.setImageBitmap(null)

        // The same rectangle is also kept up to date by onLayoutChanged. The overlay bitmap is not
        // resized when it changes.
        screenRect = Rect(0, 0, rootLayout.measuredWidth, rootLayout.measuredHeight)
        Log.d(TAG, "Screen metrics: ${screenRect!!.width()} x ${screenRect!!.height()}")

        // 选取与屏幕宽高比最接近的比例
        val width = screenRect!!.width()
        val height = screenRect!!.height()
        // Compares the long side over the short side with 4:3 and 16:9. For example, 1080x2160
        // gives 2.0; the distances are 0.667 to 4:3 and 0.222 to 16:9, so 16:9 is chosen.
        // 1080x1440 gives 1.333, so 4:3 is chosen. A tie goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        val screenAspectRatio = if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }

        Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")

        displayRotation = rootLayout.display.rotation
        Log.d(TAG, "Preview rotation: $displayRotation")

        // The ratio for the output image and preview
        preview = Preview.Builder()
            .setTargetRotation(displayRotation)
            .build()
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(displayRotation)
            .build()

        // KEEP_ONLY_LATEST drops frames while the analyzer is busy, so detection always works on
        // the newest frame instead of a queue of old ones.
        imageAnalysis = ImageAnalysis.Builder().setBackpressureStrategy(
            ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST
        )
            .setTargetRotation(displayRotation)
            .setOutputImageFormat(if (useRgbaFormat) ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888 else ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .build().also {
                it.setAnalyzer(analysisExecutor, imageAnalyzer)
            }

        // Called only after all three use cases exist, because bindUseCases reads each of them
        // with !!.
        bindUseCases()
    }

    /**
     * Unbinds everything before building the new group. If building the group or binding it
     * throws, the error is logged and the method returns with nothing bound. The torch observer is
     * moved from the old camera to the new one, and the stored flashOn state is applied again,
     * because a new binding does not carry over the torch state.
     */
    @SuppressLint("RestrictedApi")
    private fun bindUseCases() {
        val owner = lifecycleOwner
        val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        val selector = cameraSelector ?: throw IllegalStateException("cameraSelector is null.")

        // Must unbind the use-cases before rebinding them
        provider.unbindAll()
        val useCaseGroup: UseCaseGroup
        val oldCamera: Camera?
        try {

            // viewFinder.viewPort is null until the PreviewView has a size. The !! then throws,
            // and the catch below returns without binding. Putting the viewport on the group is
            // what gives the captured images a cropRect that matches the preview.
            useCaseGroup =
                UseCaseGroup.Builder().addUseCase(preview!!).addUseCase(imageAnalysis!!)
                    .addUseCase(imageCapture!!).setViewPort(viewFinder.viewPort!!).build()
            oldCamera = camera
        } catch (e: Exception) {
            Log.e(TAG, "Use case binding failed", e)
            return
        }

        val observer = torchObserver
        try {
            oldCamera?.cameraInfo?.torchState?.removeObserver(observer)
            camera = provider.bindToLifecycle(owner, selector, useCaseGroup)
            camera?.cameraInfo?.torchState?.observe(owner, observer)
            preview?.setSurfaceProvider(viewFinder.surfaceProvider)
            // Makes the preview visible again after hideCameraPreview has hidden it.
            switchFlash(flashOn)
            viewFinder.visibility = View.VISIBLE
        } catch (e: Exception) {
            Log.e(TAG, "Use case binding failed", e)
            return
        }
    }

    /**
     * 拍摄图片，下面两个回调每次只会调用其中一个。
     *
     * [onFailed] 在失败时调用。
     * [onSuccess] 在拍摄成功时调用，携带图片信息。
     */
    private fun takePicture(
        onFailed: () -> Unit,
        onSuccess: (FlutterImageInfo) -> Unit,
    ) {
        // After dispose() shuts the executor down, or before the use cases are set up, a capture
        // fails at once instead of being submitted.
        if (captureExecutor.isShutdown || captureExecutor.isTerminated || imageCapture == null) {
            // The caller still gets its failure callback, and no flags are changed.
            onFailed()
            return
        }

        // should always call finishCapture after capture.
        takingPicture = true
        // Setting the flags here too gives the "takePicture" method call the same gating as the
        // automatic path: scanActive false stops overlay drawing and tips until the capture ends.
        autoCaptureAllowed = false
        scanActive = false

        // Timings are taken only in debug mode and are only logged. Otherwise they are 0.
        val pictureStartTime = if (debugEnabled) System.currentTimeMillis() else 0L
        // Capture callbacks run on captureExecutor, not on the main thread. Code in them that
        // touches views goes through mainHandler.
        imageCapture?.takePicture(
            captureExecutor,
            object : ImageCapture.OnImageCapturedCallback() {
                // On error, scanning is re-enabled, an overlay clear is posted and takingPicture
                // is cleared before onFailed is reported. autoCaptureAllowed is left as
                // takePicture set it.
                override fun onError(exception: ImageCaptureException) {
                    enableScanning()
                    postClearOverlay()
                    finishCapture()
                    Log.e(TAG, "ImageCaptureException:$exception")
                    onFailed()
                }

                @SuppressLint("UnsafeOptInUsageError")
                override fun onCaptureSuccess(image: ImageProxy) {
                    // Called first, so takingPicture is cleared and the torch reset on listed
                    // models before the slow crop and save.
                    finishCapture()

                    val startCrop = if (debugEnabled) System.currentTimeMillis() else 0L
                    val planes = image.image?.planes
                    val buffer = planes?.firstOrNull()?.buffer
                    // Plane 0 holds the encoded image, and BitmapFactory decodes it. A missing
                    // plane or data that cannot be decoded leaves bitmap null, which takes the
                    // failure branch.
                    val bitmap = buffer?.let {
                        buffer.rewind()
                        val bytes = ByteArray(buffer.remaining())
                        buffer.get(bytes)
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    }
                    if (bitmap == null) {
                        Log.w(TAG, "onCaptureSuccess: bitmap is null")
                        enableScanning()
                        postClearOverlay()
                        finishCapture()
                        onFailed()
                    } else {
                        // When PointsConverter.needsCrop returns true, the bitmap is cut to
                        // image.cropRect, the region CameraX derives from the viewport, so the
                        // photo matches what the preview showed.
                        val croppedBitmap = if (PointsConverter.needsCrop(image)) {
                            Bitmap.createBitmap(
                                bitmap,
                                image.cropRect.left,
                                image.cropRect.top,
                                image.cropRect.width(),
                                image.cropRect.height(),
                                null,
                                false,
                            )
                        } else {
                            bitmap
                        }
                        if (debugEnabled) Log.d(
                            TAG,
                            "onCaptureSuccess: width=${image.width}, " + "height=${image.height} cropRect=${image.cropRect} flashMode=${imageCapture?.flashMode}. " + "toBitmap= ${System.currentTimeMillis() - startCrop}ms. " + "pictureTime=${startCrop - pictureStartTime}ms"
                        )
                        // Runs on the capture thread. It reads image.cropRect, so the image may be
                        // closed only after it returns.
                        processCapturedBitmap(
                            croppedBitmap,
                            image.imageInfo.rotationDegrees,
                            onFailed,
                            onSuccess,
                            image,
                        )
                    }
                    // Closed after both branches, which returns the buffer to CameraX. A capture
                    // whose image is never closed holds that buffer.
                    image.close()
                }
            })
    }

    /**
     * Rotates the photo, detects edges, saves the full image, then validates, crops and saves the
     * cropped image. It reports through exactly one of onFailed or onSuccess.
     */
    private fun processCapturedBitmap(
        capturedBitmap: Bitmap,
        rotation: Int,
        onFailed: () -> Unit,
        onSuccess: (FlutterImageInfo) -> Unit,
        image: ImageProxy,
    ) {
        val startTime = if (debugEnabled) System.currentTimeMillis() else 0L
        // 期望横屏方向时，旋转角度减去 90 度
        val isRotation90 = takePictureOrientation == 2
        // For example, rotation 90 with takePictureOrientation 2 gives 0, so the photo is not
        // rotated. Rotation 90 otherwise gives 90. Rotation 0 with orientation 2 gives -90, which
        // Matrix applies as a counter-clockwise turn.
        val rotationDegree = rotation - (if (isRotation90) 90 else 0)

        val bitmap: Bitmap

        // If rotationDegree is not 0 but displayRotation is, the photo stays unrotated. An
        // OutOfMemoryError while rotating leaves rotationBitmap null, and the method ends in
        // onFailed.
        if (rotationDegree != 0) {
            var rotationBitmap: Bitmap? = capturedBitmap
            // 仅在屏幕竖屏时旋转图片
            if (displayRotation == 0
            ) {
                val matrix = Matrix()
                matrix.setRotate(
                    rotationDegree.toFloat(),
                    capturedBitmap.width.toFloat() / 2,
                    capturedBitmap.height.toFloat() / 2
                )
                rotationBitmap = try {
                    Bitmap.createBitmap(
                        capturedBitmap,
                        0,
                        0,
                        capturedBitmap.width,
                        capturedBitmap.height,
                        matrix,
                        true
                    )
                } catch (e: OutOfMemoryError) {
                    null
                }
            }
            if (rotationBitmap == null) {
                Log.d(TAG, "rotateBitmap failed")
                onFailed()
                return
            }
            bitmap = rotationBitmap
        } else {
            bitmap = capturedBitmap
        }


        val beginDetect = if (debugEnabled) System.currentTimeMillis() else 0L
        // If detection on the full photo finds nothing, it is retried once on a 320x480 copy, or
        // 480x320 when rotationDegree is not a multiple of 180, and the points found are scaled
        // back.
        var edges = SmartCropper.detectEdges(bitmap)
        // 首次扫描结果为空，进行一次缩放后的查询
        if (edges == null) {
            val swappedRotation = rotationDegree % 180 == 0
            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                if (swappedRotation) 320 else 480,
                if (swappedRotation) 480 else 320,
                false
            )
            val scaledPoints = SmartCropper.detectEdges(scaledBitmap)
            if (scaledPoints != null) {
                // The x and y scale factors are separate, which undoes any stretching from the
                // fixed target size. For example, a 3000x4000 photo scaled to 320x480 gives scaleX
                // ≈ 0.1067 and scaleY = 0.12, so (160,240) maps back to (1500,2000). The scaled
                // copy is recycled afterwards.
                val scaleX = scaledBitmap.width.toFloat() / bitmap.width
                val scaleY = scaledBitmap.height.toFloat() / bitmap.height
                edges = scaledPoints.map {
                    Point((it.x / scaleX).toInt(), (it.y / scaleY).toInt())
                }.toTypedArray()
            }
            scaledBitmap.recycle()
            Log.i(TAG, "processImage: scaledPoints=${scaledPoints?.contentToString()}")
        }

        val afterEdges = if (debugEnabled) System.currentTimeMillis() else 0L
        // The full photo is saved before validation, so every outcome that reports an image has
        // this path.
        val imagePath = ImageSaver.save(bitmap, context, saveDir)
        if (edges != null) {
            // Uses the cropRect size with a threshold of 1/3, the same threshold
            // MediumDistanceCheck uses on analysis frames, plus the quadrilateral check.
            if (ScanGeometry.isRatioValid(
                    edges,
                    Size(image.cropRect.width(), image.cropRect.height()),
                    threshold = 1 / 3.0
                ) && ScanGeometry.isQuadrilateral(edges)
            ) {
                // A failed crop re-enables scanning and reports failure.
                val rotatedBitmap: Bitmap? = SmartCropper.crop(bitmap, edges)
                val afterCrop = if (debugEnabled) System.currentTimeMillis() else 0L
                if (rotatedBitmap == null) {
                    scanActive = true
                    onFailed()
                    Log.d(TAG, "crop failed")
                    return
                }
                val path = ImageSaver.save(rotatedBitmap, context, saveDir)
                val afterSave = if (debugEnabled) System.currentTimeMillis() else 0L
                if (debugEnabled) Log.d(
                    TAG,
                    "onCaptureSuccess:$path. rotation=$rotationDegree, rotate=${beginDetect - startTime}ms, " + "edges= ${afterEdges - beginDetect}ms, crop=${afterCrop - afterEdges}ms, " + "save=${afterSave - afterCrop}ms, total=${afterSave - startTime}ms"
                )
                // Carries the full-image path, the corners as an int list and the cropped path.
                // scanActive is turned back on before onSuccess.
                val info = FlutterImageInfo(imagePath, PointsConverter.toIntList(edges), path)
                scanActive = true
                onSuccess(info)
            } else {
                // Edges that fail validation: in auto mode the capture fails; otherwise onSuccess
                // gets the full-image path and the detected corners, with no cropped path.
                scanActive = true
                if (autoTakePhoto) {
                    onFailed()
                } else {
                    onSuccess(FlutterImageInfo(imagePath, PointsConverter.toIntList(edges)))
                }

                // In debug mode, the photo and a version with its edges marked are saved to a
                // folder named by timestamp. A failure while marking or saving is only logged.
                if (debugEnabled) {
                    // Save images for debugging
                    val folder = System.currentTimeMillis().toString()
                    ImageSaver.saveTo(bitmap, failedImagesDir, folder)
                    try {
                        ImageSaver.saveTo(
                            SmartCropper.markEdges(bitmap),
                            failedImagesDir,
                            "${folder}detected"
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "Save failed image failed", e)
                    }
                }
            }
        } else {
            // Nothing detected, even at the scaled size: the same outcome rules as the rejected
            // branch apply, with null passed to PointsConverter.toIntList.
            scanActive = true
            if (autoTakePhoto) {
                onFailed()
            } else {
                onSuccess(FlutterImageInfo(imagePath, PointsConverter.toIntList(edges)))
            }

            if (debugEnabled) {
                // Save images for debugging
                val folder = System.currentTimeMillis().toString()
                ImageSaver.saveTo(bitmap, failedImagesDir, folder)
                try {
                    ImageSaver.saveTo(
                        SmartCropper.markEdges(bitmap),
                        failedImagesDir,
                        "${folder}detected"
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "Save failed image failed", e)
                }
            }
        }
    }

    /**
     * Posts ViewTask with code 0. onStateChanged on ON_RESUME and finishCapture on listed models
     * post the same task.
     */
    private fun postClearOverlay() {
        mainHandler.post(ViewTask(this, 0))
    }

    /**
     * Called from the analysis thread through resultCallback and from the main thread by
     * "stopScan". Drawing goes into the offscreen overlay, and the view update is posted. Null or
     * empty edges post StopTask with code 1 and return. When the view is unmeasured or there are
     * not exactly 4 edges, nothing is drawn or posted.
     */
    @UiThread
    private fun drawOverlay(edges: Array<Point>?, imageSize: Size) {
        val view = mainHandler
        if (edges.isNullOrEmpty()) {
            view.post(StopTask(this, 1))
            return
        }
        // Both measured sizes must be positive and there must be exactly four edges; otherwise
        // nothing is drawn or posted.
        if (!(objectRectView.measuredWidth <= 0 || objectRectView.measuredHeight <= 0 || edges.size != 4)) {
            // LayoutTask with code 0 is posted only the first time a quadrilateral is drawn.
            if (!firstRectSent) {
                firstRectSent = true
                view.post(LayoutTask(this, 0))
            }
            val points = mapPoints(edges, imageSize, screenRect!!)
            // The overlay bitmap is reused, so it is cleared to transparent first. Without this,
            // the previous frame's quadrilateral would remain.
            canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            rectPath.reset()
            rectPath.moveTo(points[0].x, points[0].y)
            rectPath.lineTo(points[1].x, points[1].y)
            rectPath.lineTo(points[2].x, points[2].y)
            rectPath.lineTo(points[3].x, points[3].y)
            rectPath.close()
            canvas.drawPath(rectPath, overlayFillPaint)
            strokePath.reset()
            strokePath.moveTo(points[0].x, points[0].y)
            strokePath.lineTo(points[1].x, points[1].y)
            strokePath.lineTo(points[2].x, points[2].y)
            strokePath.lineTo(points[3].x, points[3].y)
            strokePath.close()
            canvas.drawPath(strokePath, strokePaint)

            // 获取 4 个角点，绘制边缘高亮
            val p1 = HomPoint(intArrayOf(points[0].x.toInt(), points[0].y.toInt()))
            val p2 = HomPoint(intArrayOf(points[1].x.toInt(), points[1].y.toInt()))
            val p3 = HomPoint(intArrayOf(points[2].x.toInt(), points[2].y.toInt()))
            val p4 = HomPoint(intArrayOf(points[3].x.toInt(), points[3].y.toInt()))


            // Draws eight short marks, two at each corner. Each mark starts at a mapped corner and
            // ends at the point HomPoint.through computes from the perpendicular of the line
            // through that corner and one of its neighbours. Corner 1 pairs with corners 0 and 2,
            // corner 3 with 0 and 2, corner 2 with 1 and 3, and corner 0 with 1 and 3.
            var p = HomPoint.through(HomPoint.cross(p1, p2).normalized().perpendicular(), p2)
            canvas.drawLine(
                points[1].x,
                points[1].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            p = HomPoint.through(HomPoint.cross(p1, p4).normalized().perpendicular(), p4)
            canvas.drawLine(
                points[3].x,
                points[3].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            p = HomPoint.through(HomPoint.cross(p2, p3).normalized().perpendicular(), p3)
            canvas.drawLine(
                points[2].x,
                points[2].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            p = HomPoint.through(HomPoint.cross(p2, p1).normalized().perpendicular(), p1)
            canvas.drawLine(
                points[0].x,
                points[0].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            p = HomPoint.through(HomPoint.cross(p3, p2).normalized().perpendicular(), p2)
            canvas.drawLine(
                points[1].x,
                points[1].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            p = HomPoint.through(HomPoint.cross(p3, p4).normalized().perpendicular(), p4)
            canvas.drawLine(
                points[3].x,
                points[3].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            p = HomPoint.through(HomPoint.cross(p4, p1).normalized().perpendicular(), p1)
            canvas.drawLine(
                points[0].x,
                points[0].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            p = HomPoint.through(HomPoint.cross(p4, p3).normalized().perpendicular(), p3)
            canvas.drawLine(
                points[2].x,
                points[2].y,
                p.coord(0),
                p.coord(1),
                highlightPaint
            )
            // After drawing, ResumeTask with code 1 is posted to the main thread.
            view.post(ResumeTask(this, 1))
        }

    }

    /**
     * Sets the same overlay instance on the view each time, so it shows whatever was last drawn
     * into canvas.
     */
    @UiThread
    internal fun applyOverlayBitmap() {
        objectRectView.setImageBitmap(overlay)
    }

    private fun dispatchEvent(event: String, json: String) {
        // invokeMethod is called on the main thread, the thread Flutter platform channels are used
        // from.
        mainHandler.post { invokeFlutterMethod(event, json) }
    }

    /**
     * Without a bound camera or a flash unit, this returns before storing isOn, so flashOn keeps
     * its earlier value. For example, switchFlash(true) before binding changes nothing. Otherwise
     * the torch and the capture flash mode both follow isOn.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun switchFlash(isOn: Boolean) {
        if (camera?.cameraInfo?.hasFlashUnit() != true) {
            return
        }
        Log.d(TAG, "switchCameraFlash: $isOn")
        // flashOn holds the requested torch state, and both the torch and the capture flash
        // mode follow it.
        flashOn = isOn
        camera?.cameraControl?.enableTorch(isOn)
        imageCapture?.flashMode = when  {
            !isOn -> ImageCapture.FLASH_MODE_OFF
            else -> ImageCapture.FLASH_MODE_ON
        }
    }

    /**
     * Runs the teardown only on the main thread. It unbinds the camera, drops every pending
     * main-thread task, removes the listeners and observers, detaches the channel handler, removes
     * the views, shuts down both executors and unregisters the display listener. Once the
     * executors are shut down, takePicture fails at once.
     */
    override fun dispose() {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            mainHandler.post(StopTask(this, 0))
            return
        }
        cameraProvider?.unbindAll()
        // Removes every queued task and message, including overlay updates and Flutter events that
        // were not yet delivered.
        mainHandler.removeCallbacksAndMessages(null)
        rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        rootLayout.viewTreeObserver.removeOnWindowAttachListener(windowAttachListener)
        lifecycleOwner.lifecycle.removeObserver(this)
        viewFinder.previewStreamState.removeObservers(lifecycleOwner)
        methodChannel.setMethodCallHandler(null)
        rootLayout.removeAllViews()
        // shutdown() lets a task that is already running finish but accepts no new ones.
        captureExecutor.shutdown()
        analysisExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        camera?.cameraInfo?.torchState?.removeObserver(torchObserver)
    }

    /**
     * Returns the same root layout on every call.
     */
    override fun getView(): View {
        Log.d(TAG, "getView: $viewId")
        return rootLayout
    }

    override fun onFlutterViewAttached(flutterView: View) = Unit

    override fun onFlutterViewDetached() = Unit

    override fun onInputConnectionLocked() = Unit

    override fun onInputConnectionUnlocked() = Unit

    /**
     * Each known method answers result once. "takePicture" answers later, from a posted task. A
     * method name that is not listed gets notImplemented, and an argument of the wrong type throws
     * from its cast.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setAutoTakePhoto" -> {
                autoTakePhoto = call.arguments as Boolean
                result.success(null)
                return
            }

            "takePicture" -> {
                // If a capture is already in progress, the call succeeds with null and nothing is
                // captured.
                if (takingPicture) {
                    result.success(null)
                    return
                }
                // The reply is posted to the main thread: ViewTask with the result and code 2 on
                // failure, and ResultTask with the image info as JSON on success. Unlike the
                // automatic path, no takePictureStart event is sent.
                takePicture(onFailed = {
                    mainHandler.post(ViewTask(result, 2))
                }, onSuccess = {
                    mainHandler.post(ResultTask(Gson().toJson(it), result))
                })
                return
            }

            "pausePreview" -> {
                // Posts CameraTask with code 1. The reply is sent in finally, so Flutter gets it
                // even if posting throws.
                try {
                    mainHandler.post(CameraTask(this, 1))
                } catch (e: Exception) {
                    Log.e(TAG, "setUpCamera: ", e)
                } finally {
                    result.success(null)
                }
                return
            }

            "resumePreview" -> {
                mainHandler.post(ResumeTask(this, 0))
                result.success(null)
                return
            }

            "startScan" -> {
                // Re-enables scanning and automatic capture, and calls scanAgain on the analyzer.
                scanActive = true
                autoCaptureAllowed = true
                imageAnalyzer.scanAgain()
                result.success(null)
                return
            }

            "stopScan" -> {
                // Stops scanning and automatic capture. drawOverlay with null edges then posts
                // StopTask with code 1.
                scanActive = false
                autoCaptureAllowed = false
                imageAnalyzer.scanAgain()
                drawOverlay(null, Size(0, 0))
                result.success(null)
                return
            }

            "changeTakePictureOrientation" -> {
                // Takes effect on the next processCapturedBitmap.
                val rotationIndex = call.arguments as Int
                takePictureOrientation = IntEnums.values(2)[rotationIndex]
                result.success(null)
                return
            }

            "switchCameraFlash" -> {
                val isOn = call.arguments as Boolean
                switchFlash(isOn)
                result.success(null)
                return
            }
        }
        result.notImplemented()
    }

    /**
     * Of all lifecycle events, only ON_RESUME acts: it posts ViewTask with code 0.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> Unit
            Lifecycle.Event.ON_START -> Unit
            Lifecycle.Event.ON_RESUME -> mainHandler.post(ViewTask(this, 0))
            Lifecycle.Event.ON_PAUSE -> Unit
            Lifecycle.Event.ON_STOP -> Unit
            Lifecycle.Event.ON_DESTROY -> Unit
            else -> Unit
        }
    }

    private fun setEdgesStableJudge(edgesStableJudge: EdgesStableJudge?) {
        this.edgesStableJudge = edgesStableJudge
    }

    private fun setTakingPicture() {
        // 标记正在拍照
        takingPicture = true
    }

    private fun enableScanning() {
        scanActive = true
    }

    /**
     * Clears takingPicture. On models whose lower-cased Build.MODEL starts with an entry of
     * FlashUnsupportedModels, it also turns the torch off, sets the flash mode to off and posts
     * ViewTask with code 0. flashOn is left unchanged, so restoreFlash can apply it again.
     */
    private fun finishCapture() {
        takingPicture = false
        if (FlashUnsupportedModels.models.any {
                Build.MODEL.lowercase(Locale.US).startsWith(it)
            }
        ) {
            camera?.cameraControl?.enableTorch(false)
            imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
            mainHandler.post(ViewTask(this, 0))
        }
    }

    private fun disableAutoCapture() {
        autoCaptureAllowed = false
    }

    private fun notifyTakePictureStart() {
        dispatchEvent("takePictureStart", "")
    }

    /**
     * Posts the success notification to the main thread, because it clears objectRectView.
     */
    internal fun postTakePictureSuccess(crop: FlutterImageInfo) {
        mainHandler.post { notifyTakePictureSuccess(crop) }
    }

    /**
     * Sends the image info as JSON and clears the overlay. autoCaptureAllowed is not reset here.
     */
    private fun notifyTakePictureSuccess(flutterImageInfo: FlutterImageInfo) {
        val jsonString = Gson().toJson(flutterImageInfo)
        dispatchEvent("takePictureSuccess", jsonString)
        objectRectView.setImageBitmap(null)
    }

    /**
     * Posts ViewTask with code 1 to the main thread.
     */
    internal fun postTakePictureFailed() {
        mainHandler.post(ViewTask(this, 1))
    }

    /**
     * Every Flutter-bound event passes through here with a JSON string argument, which may be
     * empty.
     */
    private fun invokeFlutterMethod(method: String, json: String) {
        methodChannel.invokeMethod(method, json)
    }

    /**
     * Replaces screenRect only when the root size differs, for example 1080x2160 after 1080x2000.
     * mapPoints reads the new value on the next frame; overlay keeps its old size.
     */
    internal fun onLayoutChanged() {
        val rect = Rect(0, 0, rootLayout.measuredWidth, rootLayout.measuredHeight)
        if (rect != screenRect) {
            screenRect = rect
            screenRect?.run {
                Log.d(TAG, "Screen metrics changed: $left,$top,${width()} x ${height()}")
            }
        }
    }

    /**
     * Callback invoked when first rectangle drawn.
     */
    internal fun notifyFirstRect() {
        dispatchEvent("firstRect", "")
    }

    /**
     * Sends the failure message, clears the overlay, and turns scanning and automatic capture back
     * on so a new automatic capture can start.
     */
    internal fun notifyTakePictureFailed() {
        val json = Gson().toJson(mapOf("message" to "您手抖了一下，无法自动拍照，请重新对焦"))
        dispatchEvent("takePictureFailed", json)
        objectRectView.setImageBitmap(null)
        scanActive = true
        autoCaptureAllowed = true
    }

    internal fun clearOverlay() {
        objectRectView.setImageBitmap(null)
    }

    /**
     * Applies the stored flashOn again, for example after finishCapture turned the torch off on a
     * listed model.
     */
    private fun restoreFlash() {
        switchFlash(flashOn)
    }

    /**
     * Clears the overlay, unbinds all use cases and hides the preview. It throws if cameraProvider
     * is still null. With camera set to null, switchFlash does nothing until bindUseCases runs
     * again.
     */
    @MainThread
    internal fun hideCameraPreview() {
        objectRectView.setImageBitmap(null)
        cameraProvider?.unbindAll() ?: throw IllegalStateException("Camera initialization failed.")
        viewFinder.visibility = View.INVISIBLE
        camera = null
    }

    /**
     * 设置显示
     */
    @MainThread
    internal fun setUpCamera() {
        // Records the display id that onDisplayChanged compares against, and starts observing the
        // preview stream state; dispose removes that observer.
        displayId = viewFinder.display?.displayId
        viewFinder.previewStreamState.observe(lifecycleOwner) { streamState ->
            if (streamState == PreviewView.StreamState.STREAMING) {
                notifyPreviewReady()
            }
        }

        // The provider arrives asynchronously. Its listener runs on the main executor, picks the
        // back camera, or the front camera if there is no back one, and throws into the catch
        // below if there is neither.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
                lensFacing = when {
                    cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) == true -> {
                        CameraSelector.LENS_FACING_BACK
                    }

                    cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) == true -> {
                        CameraSelector.LENS_FACING_FRONT
                    }

                    else -> {
                        throw IllegalStateException("Back and front camera are unavailable")
                    }
                }
                cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
                // Posting to rootLayout lets any pending layout pass run first, so
                // setupPreviewAndAnalysis reads the measured sizes.
                rootLayout.post { setupPreviewAndAnalysis() }
            } catch (e: Exception) {
                Log.e(TAG, "setUpCamera: ", e)
                Toast.makeText(context, "相机初始化失败", Toast.LENGTH_SHORT).show()
            }
        }, ContextCompat.getMainExecutor(context))


    }

    /**
     * Sends previewReady only once, the first time the stream reaches STREAMING.
     */
    private fun notifyPreviewReady() {
        if (previewReadySent) {
            return
        }
        previewReadySent = true
        dispatchEvent("previewReady", "")
    }

    /**
     * FarDistanceCheck, MediumDistanceCheck and CloseDistanceCheck all call
     * ScanGeometry.isRatioValid on the full analysis image size, with thresholds of 0.25, 1/3 and
     * 2/3. ShapeCheck calls ScanGeometry.isQuadrilateral.
     */
    class FarDistanceCheck : PaperAnalyzer.Check {
        override fun text(): String? = null
        override fun isValid(edges: Array<Point>, image: ImageProxy): Boolean {
            return ScanGeometry.isRatioValid(edges, Size(image.width, image.height), 0.25)
        }
    }

    class MediumDistanceCheck : PaperAnalyzer.Check {
        override fun text(): String? = "请离近一点"
        override fun isValid(edges: Array<Point>, image: ImageProxy): Boolean {
            return ScanGeometry.isRatioValid(edges, Size(image.width, image.height), 1 / 3.0)
        }
    }

    class ShapeCheck : PaperAnalyzer.Check {
        override fun text(): String? = null
        override fun isValid(edges: Array<Point>, image: ImageProxy): Boolean {
            return ScanGeometry.isQuadrilateral(edges)
        }
    }

    class CloseDistanceCheck : PaperAnalyzer.Check {
        override fun text(): String? = "请离近一点"
        override fun isValid(edges: Array<Point>, image: ImageProxy): Boolean {
            return ScanGeometry.isRatioValid(edges, Size(image.width, image.height), 2 / 3.0)
        }
    }

    /**
     * Tag used for every log entry in this view.
     */
    companion object {
        private const val TAG = "ScanView"
    }

}
