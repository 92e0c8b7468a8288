package com.youdao.homework_student

import com.youdao.homework_student.plugin.UpdateManagerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import plugin.bridge.DeviceMethodHandler
import plugin.bridge.LoggerMethodHandler

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.registerPlugin(UpdateManagerPlugin())
        val messenger = flutterEngine.dartExecutor
        MethodChannel(messenger, "com.youdao.homework_student/device").setMethodCallHandler(DeviceMethodHandler())
        MethodChannel(messenger, "com.youdao.homework_student/logger").setMethodCallHandler(LoggerMethodHandler())
    }
}
