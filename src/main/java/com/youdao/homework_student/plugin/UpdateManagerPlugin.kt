/*
 * Connects a Flutter method channel to Android's DownloadManager to download, inspect and install
 * an update APK kept at one fixed path in the app's external files directory. downloadFile
 * enqueues the download and records its id and URL both in memory and in shared preferences. A
 * content observer on the downloads provider turns each change for that id into a progress task
 * posted to the main thread. A completion broadcast receiver detects cancellation. Both listeners
 * clear the in-memory and stored record once the download ends, so a later downloadFile starts
 * fresh, while installApk and getApkInfo read the same file.
 */
package com.youdao.homework_student.plugin

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import engine.plugin.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import download.CancelDownloadTask
import download.DownloadInfo
import download.DownloadObserver
import download.ProgressUpdateTask
import com.youdao.homework_student.R
import java.io.File
import java.util.HashMap

/**
 * android升级插件
 */
class UpdateManagerPlugin : FlutterPlugin, MethodCallHandler {

  var channel: MethodChannel? = null

  private var context: Context? = null
  /**
   * Looked up lazily on the first downloadFile call and reset to null on detach.
   */
  private var downloadManager: DownloadManager? = null

  /**
   * Progress and cancel tasks are posted here so they run on the main thread, where Flutter
   * expects channel traffic.
   */
  private val handler = Handler(Looper.getMainLooper())

  /**
   * 当前正在下载的任务
   */
  private var currentDownload: DownloadInfo? = null
  /**
   * Kept so onDetachedFromEngine can unregister the same instances that were registered.
   */
  private var downloadObserver: ContentObserver? = null
  private var downloadReceiver: BroadcastReceiver? = null
  /**
   * Persists lastDownloadId and lastDownloadUrl so a download begun before the process died can be
   * matched again after a restart.
   */
  private lateinit var sp: SharedPreferences
  private lateinit var editor: SharedPreferences.Editor

  /**
   * @return IntArray(3){己下载大小, 文件总大小, 下载状态}
   */
  private fun queryDownloadStatus(downloadId: Long): IntArray {
    // These defaults are returned untouched when no row matches the id, for example after the
    // download was removed; callers read status 0 as that case.
    val bytesAndStatus = intArrayOf(-1, -1, 0)
    val query = DownloadManager.Query().setFilterById(downloadId)
    var cursor: Cursor? = null
    try {
      cursor = downloadManager?.query(query)
      if (cursor != null && cursor.moveToFirst()) {
        bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) // 己下载大小
        bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) // 文件总大小
        bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) // 下载状态
      }
    } finally {
      // Closed in finally so a missing-column exception does not leave the cursor open.
      cursor?.close()
    }
    return bytesAndStatus
  }

  /**
   * 清除下载任务记录
   */
  private fun clearDownloadRecord() {
    // Only stages the removals; apply writes them to disk asynchronously.
    editor.remove("lastDownloadId")
    editor.remove("lastDownloadUrl")
    editor.apply()
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.PluginBinding) {
    context = binding.context
    // sp and editor are set before the observer is registered, because its callback reads them.
    sp = context!!.getSharedPreferences("UpdateManagerPlugin_SP", Context.MODE_PRIVATE)
    editor = sp.edit()
    channel = MethodChannel(binding.binaryMessenger, "channel/update")
    channel!!.setMethodCallHandler(this)
    context?.apply {
      val downloadObserver: ContentObserver = DownloadObserver {uri, downloadId ->
        if (currentDownload == null) { // APP启动后开始下载
          val lastDownloadId = sp.getLong("lastDownloadId", -1)
          val lastDownloadUrl = sp.getString("lastDownloadUrl", "") ?: ""
          // Restores tracking only when the stored id equals the changed id: with 42 stored
          // alongside a URL, a change for 42 rebuilds currentDownload, while a change for 43 is
          // ignored.
          if (lastDownloadId != -1L && lastDownloadUrl.isNotEmpty() && lastDownloadId == downloadId) {
            currentDownload = DownloadInfo(lastDownloadUrl, lastDownloadId)
          }
        }
        if (currentDownload != null && currentDownload!!.id == downloadId) {
          val downloadId = currentDownload!!.id
          val bytesAndStatus = queryDownloadStatus(downloadId)
          val currentSize = bytesAndStatus[0] // 己下载大小
          val totalSize = bytesAndStatus[1] // 文件总大小
          val status = bytesAndStatus[2] // 下载状态
          Log.d("UpdateManagerPlugin", "downloadId:$downloadId, currentSize:$currentSize, status:$status")
          // Every change, including intermediate ones, yields one task carrying bytes so far, id,
          // total size, status and the changed uri.
          handler.post(ProgressUpdateTask(this@UpdateManagerPlugin,currentSize,downloadId,totalSize,status,uri))
          if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) { // 己完成/失败
            // Finished or failed downloads stop being tracked, so a later request for the same URL
            // enqueues anew instead of returning the old id.
            currentDownload = null
            clearDownloadRecord()
          }
        }
      }
      // Passing true also delivers changes for descendant URIs under this path, which is how
      // per-download rows reach the callback.
      contentResolver?.registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver)
      this@UpdateManagerPlugin.downloadObserver = downloadObserver
      val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
          if (intent == null) {
            return
          }
          val action = intent.action ?: ""
          // The intent filter already restricts delivery to this action; this check is an extra
          // guard.
          if (action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            return
          }
          val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
          if (currentDownload != null && downloadId == currentDownload!!.id) {
            // A download cancelled by the user is removed, so the query finds no row and the
            // status keeps its default 0, which matches no real DownloadManager status.
            val bytesAndStatus = queryDownloadStatus(downloadId)
            val status = bytesAndStatus[2] // 下载状态
            if (status == 0) { // 下载己取消
              Log.d("UpdateManagerPlugin", "userCancel")
              handler.post(CancelDownloadTask(this@UpdateManagerPlugin,downloadId))
            }
            // Any completion for the tracked id ends tracking, whether it succeeded, failed or was
            // cancelled.
            currentDownload = null
            clearDownloadRecord()
          }
        }
      }
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        context?.let {
          // 下载完成广播由系统下载服务发出，需要导出接收器
          it.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
        }
      } else {
        // Before API 33, registration takes no export flag.
        context?.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
      }
      this@UpdateManagerPlugin.downloadReceiver = downloadReceiver
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.PluginBinding) {
    // Both listeners are unregistered before context is cleared, since the unregister calls go
    // through it.
    channel?.setMethodCallHandler(null)
    channel = null
    downloadObserver?.let { context?.contentResolver?.unregisterContentObserver(it) }
    downloadReceiver?.let { context?.unregisterReceiver(it) }
    context = null
    downloadManager = null
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "downloadFile" -> {
        // Arguments must be a map holding a String under "url"; otherwise these casts throw.
        val argument = call.arguments as Map<*, *>
        val url = argument["url"] as String
        // Reads whether the system downloads provider app is disabled, in which case no download
        // can be enqueued.
        val state = context!!.applicationContext.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
            || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
          // The error is sent first, then the provider's app details screen is opened so the user
          // can re-enable it, with the general app list as a fallback if that screen is missing.
          result.error("downloadDisable", "downloadDisable", null)
          context?.apply {
            try {
              val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
              val uri = Uri.parse("package:com.android.providers.downloads")
              intent.data = uri
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              context!!.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
              e.printStackTrace()
              val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              context!!.startActivity(intent)
            }
          }
          return
        }
        if (downloadManager == null) {
          downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        }
        // 己开始下载
        if (currentDownload != null) {
          // A repeat request for the tracked URL returns the existing id instead of enqueuing a
          // duplicate.
          if (url == currentDownload!!.url) {
            return result.success(currentDownload!!.id)
          }
          // A different URL cancels the tracked download; remove also deletes its partial file.
          downloadManager?.remove(currentDownload!!.id)
        }
        if (downloadManager != null) {
          // 删除己下载的文件
          try {
            val oldFilePath = context?.getExternalFilesDir(null)?.path + File.separator + "apk/update_app.apk"
            val file = File(oldFilePath)
            // Clears the previous APK so the fixed path later read by installApk and getApkInfo
            // holds only the new download; any failure here is ignored.
            if (file.exists()) {
              file.delete()
            }
          } catch (e: Exception) {

          }
          val uri: Uri = Uri.parse(url)
          val request: DownloadManager.Request = DownloadManager.Request(uri)
          // This is the same relative path that installApk and getApkInfo rebuild from
          // getExternalFilesDir.
          request.setDestinationInExternalFilesDir(context, null, "apk/update_app.apk")
          request.setMimeType("application/vnd.android.package-archive")
          // The notification shows while the download runs and stays after it completes.
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
          request.setTitle(context!!.getText(R.string.app_name))
          request.setDescription("正在下载安装包")
          val downloadId = downloadManager?.enqueue(request)
          if (downloadId != null) {
            currentDownload = DownloadInfo(url, downloadId)
            Log.d("UpdateManagerPlugin", "onStartDownload: downloadId:$downloadId")
            // Persisted so the observer can recover the tracked download after a restart.
            editor.putLong("lastDownloadId", downloadId)
            editor.putString("lastDownloadUrl", url)
            editor.apply()
            // Dart receives the download id, the same id the progress tasks carry.
            result.success(downloadId)
          } else {
            result.error("downloadId is null", "downloadId is null", null)
          }
        } else {
          result.error("downloadManager is null", "downloadManager is null", null)
        }
      }
      "installApk" -> {
        Log.d("UpdateManagerPlugin", "onMethodCall: installApk")
        val filePath = context?.getExternalFilesDir(null)?.path + File.separator + "apk/update_app.apk"
        context?.apply {
          val file = File(filePath)
          val intent = Intent(Intent.ACTION_VIEW)
          // NEW_TASK is required when starting an activity from a context that is not an Activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Provider.getUriForFile的第二个参数要同AndroidManifest.xml中provider节点的authorities属性的值一致
            val uri = FileProvider.getUriForFile(context!!, context!!.packageName + ".flutter.multi_image_provider", file)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // 给所有符合Intent的App授权
            val resInfoList = getPackageManager()?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            resInfoList?.forEach {
              this.grantUriPermission(it.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
          } else {
            // Older versions accept a plain file uri.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
          }
          context?.startActivity(intent)
        }
        // Success is reported as soon as the installer is launched; the outcome of the install is
        // not reported.
        result.success(null)
      }
      "getApkInfo" -> {
        val path = context?.getExternalFilesDir(null)?.path + File.separator + "apk/update_app.apk"
        // A missing file yields null rather than an error.
        if (TextUtils.isEmpty(path) || !File(path).exists()) { // 文件不存在
          result.success(null)
        } else {
          val context = context!!
          //取手机包管理
          val packageManager = context.packageManager
          // Returns null when the file cannot be parsed as a package, for example a partial
          // download.
          val packageInfo: PackageInfo? = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
          if (packageInfo != null) {
            val applicationInfo = packageInfo.applicationInfo
            //安装包路径必须要设置
            applicationInfo.sourceDir = path
            applicationInfo.publicSourceDir = path
            val appName = packageManager.getApplicationLabel(applicationInfo).toString()
            val packageName = applicationInfo.packageName
            val versionName = packageInfo.versionName
            // From API 28, longVersionCode also carries the major version in its high 32 bits;
            // older versions widen the int versionCode.
            val versionCode: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              packageInfo.longVersionCode
            } else {
              packageInfo.versionCode.toLong()
            }
            val apkInfo: HashMap<String, Any> = HashMap()
            apkInfo["appName"] = appName
            apkInfo["packageName"] = packageName
            apkInfo["versionName"] = versionName
            apkInfo["versionCode"] = versionCode
            result.success(apkInfo)
          } else {
            result.success(null)
          }
        }
      }
      else -> result.notImplemented()
    }
  }
}
