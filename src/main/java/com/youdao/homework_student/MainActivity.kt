/*
 * Sets up the Flutter engine: registers three plugins, binds three method channels on the engine's
 * Dart executor, and passes activity results on to the QR scan handler.
 */
package com.youdao.homework_student

import android.content.Intent
import app.fentenia.FenteNiaPlugin
import app.imagepicker.cache.ImagePickerPlugin
import com.youdao.homework_student.plugin.UpdateManagerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import plugin.bridge.DeviceMethodHandler
import plugin.bridge.LoggerMethodHandler
import plugin.bridge.QrScanMethodHandler

class MainActivity : FlutterActivity() {
    /**
     * A single instance, built with this activity, so the handler serving the qr_scan channel is
     * the same one that receives results in onActivityResult.
     */
    private val qrScanMethodHandler = QrScanMethodHandler(this)

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.registerPlugin(ImagePickerPlugin())
        flutterEngine.plugins.registerPlugin(FenteNiaPlugin())
        flutterEngine.plugins.registerPlugin(UpdateManagerPlugin())
        val messenger = flutterEngine.dartExecutor
        MethodChannel(messenger, "com.youdao.homework_student/device").setMethodCallHandler(DeviceMethodHandler())
        MethodChannel(messenger, "com.youdao.homework_student/logger").setMethodCallHandler(LoggerMethodHandler())
        MethodChannel(messenger, "com.youdao.homework_student/qr_scan").setMethodCallHandler(qrScanMethodHandler)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaches the handler together with its request code, after the base class
        // has passed it to the engine's plugins.
        qrScanMethodHandler.handleScanResult(requestCode, data)
    }
}
