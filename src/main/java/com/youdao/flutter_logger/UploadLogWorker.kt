/*
 * Uploads a log file as a WorkManager job. It reads `url`, `logPath`, `fileName` and `productName`
 * from the worker's input data and checks that the path names a readable file. It then hands that
 * file to `LogUploader.upload`. Each failed check only writes an error through `YLogger`. Every
 * branch ends in `Result.success()`, so bad input or a missing file does not make WorkManager
 * retry the job.
 */
package com.youdao.flutter_logger

import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.youdao.ylogger.YLogger
import java.io.File

class UploadLogWorker(
    private val context: Context,
    private val workerParams: WorkerParameters
) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        val url: String? = workerParams.inputData.getString("url")
        val logPath: String? = workerParams.inputData.getString("logPath")
        val fileName: String? = workerParams.inputData.getString("fileName")
        val productName: String? = workerParams.inputData.getString("productName")
        // `TextUtils.isEmpty` is true for both null and empty strings, so `logPath` is non-empty
        // past this point.
        if (!TextUtils.isEmpty(logPath)) {
            val isExists = File(logPath).run { exists() && canRead() }
            if (isExists) {
                // `productName` is not checked and is passed on even when null.
                if (fileName != null && url != null) {
                    YLogger.logDebug("UploadLogWorker", "doWork: upload log file:$logPath")
                    LogUploader.upload(File(logPath), fileName, url,context,productName)
                } else {
                    YLogger.logError("UploadLogWorker", "fileName url is null")
                }
            } else {
                YLogger.logError("UploadLogWorker", "onFailure: 文件不存在:$logPath")
            }
        } else {
            YLogger.logError("UploadLogWorker", "logPath isEmpty")
        }
        return Result.success()
    }
}
