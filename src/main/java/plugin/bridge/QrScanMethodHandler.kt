/*
 * Starts QrScanActivity for a Flutter "qrScan" call and keeps that call's result until the host
 * passes the activity result to handleScanResult. Request code 40 links the two steps, so the host
 * must forward its activity results for a reply to be sent. Only one pending reply is held, so a
 * second scan started before the first returns replaces it.
 */
package plugin.bridge

import android.app.Activity
import android.content.Intent
import com.youdao.homework_student.qrscan.QrScanActivity
import com.youdao.homework_student.qrscan.QrcodeResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * flutter 端调用原生扫码
 */
class QrScanMethodHandler(private val activity: Activity) : MethodChannel.MethodCallHandler {
    private var pendingResult: MethodChannel.Result? = null

    /**
     * Returns true, consuming the result, only for request code 40. It replies null when there is
     * no result or an exception occurs, "noPermission" when permission was refused, and otherwise
     * the code's JSON or "back" when no code was read.
     */
    fun handleScanResult(requestCode: Int, data: Intent?): Boolean {
        if (requestCode == 40) {
            try {
                val re = data?.getParcelableExtra<QrcodeResult>("result_qr_code")
                if (re == null) {
                    pendingResult?.success(null)
                } else if (!re.permission) {
                    pendingResult?.success("noPermission")
                } else {
                    pendingResult?.success(re.qrcode?.jsonString ?: "back")
                }
            } catch (e: Exception) {
                pendingResult?.success(null)
            }
            pendingResult = null
            return true
        }
        return false
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "qrScan") {
            pendingResult = result
            activity.startActivityForResult(
                Intent(activity, QrScanActivity::class.java),
                40
            )
        } else {
            result.notImplemented()
        }
    }
}
