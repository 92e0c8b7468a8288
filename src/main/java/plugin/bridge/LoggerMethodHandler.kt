/*
 * Bridges Flutter analytics and error calls to YDLogTracker and the app Logger. "init" configures
 * the tracker, event, sign-in and sign-out calls are forwarded to it, "submitPolicyGrantResult"
 * hands the consent flag to App, and "reportError" writes a Flutter error to the log. Calls reply
 * true when handled and "invalidParams" when a required argument is absent.
 */
package plugin.bridge

import com.youdao.homework_student.App
import com.youdao.logstats.manager.LogConfig
import com.youdao.logstats.manager.YDLogTracker
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import logging.Logger

class LoggerMethodHandler : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                val appKey = call.argument<String>("Key")
                val channel = call.argument<String>("channel")
                if (appKey == null || channel == null) {
                    result.error("invalidParams", null, null)
                    return
                }
                // The tracker gets the same channel value that getVendor returns, debug mode is
                // off, the minimum upload count is 100, and the upload interval is 3 * 60 * 1000 =
                // 180000 ms on both Wi-Fi and mobile data.
                YDLogTracker.init(
                    LogConfig.Builder(App.getApp().applicationContext)
                        .setDebugMode(false)
                        .setChannel(app.util.channel)
                        .setUploadMinNum(100)
                        .setUploadIntervalWIFIMillis(3 * 60 * 1000)
                        .setUploadIntervalGPRSMillis(3 * 60 * 1000)
                        .build()
                )
                result.success(true)
            }
            "onEvent" -> {
                val eventId = call.argument<String>("event")
                val params = call.argument<Map<String, Any?>>("event_params")
                if (eventId == null) {
                    result.error("invalidParams", null, null)
                    return
                }
                // Every value is turned into a string through a template, so 3 becomes "3" and
                // null becomes "null"; an absent params map is passed on as null.
                YDLogTracker.onEvent(eventId, params?.mapValues { "${it.value}" })

                result.success(true)
            }
            "onUserLogin" -> {
                val uid = call.argument<String>("user_id")
                if (uid == null) {
                    result.error("invalidParams", null, null)
                    return
                }
                YDLogTracker.onProfileSignIn(uid)

                result.success(true)
            }
            "onUserLogout" -> {
                YDLogTracker.onProfileSignOff()
                result.success(true)
            }
            "submitPolicyGrantResult" -> {
                // 用户对隐私协议的授权结果
                val clipboardEnabled = call.arguments as Boolean
                App.getApp().setClipboardEnabled(clipboardEnabled)
                result.success(true)
            }
            "reportError" -> {
                val error = call.argument<String>("error")
                val type = call.argument<String>("type")
                val stack = call.argument<String>("stack")
                if (error == null || type == null) {
                    result.error("invalidParams", null, null)
                    return
                }
                // 错误信息拼接后交给日志
                Logger.error(buildString {
                    appendLine(type)
                    appendLine(error)
                    if (stack != null) {
                        appendLine(stack)
                    }
                })
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
