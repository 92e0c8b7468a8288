package app.util

import android.text.TextUtils
import com.youdao.homework_student.App
import h3.b
import h3.d_2
import org.json.JSONException
import org.json.JSONObject
import java.io.File

// Channel name read from the installed APK, or "androidDebug" when none is found
val channel: String = run {
    // This block runs once, when the top-level value is first initialized.
    var channelInfo: b? = null

    val context = App.Companion.getContext()

    var sourceDir: String?
    try {
        val appInfo = context.applicationInfo
        sourceDir = appInfo?.sourceDir
    } catch (e: Throwable) {
        // A failure here leaves sourceDir null, and the default channel is used.
        sourceDir = null
    }

    if (!TextUtils.isEmpty(sourceDir)) {
        val sourceFile = File(sourceDir)
        var channelMap: MutableMap<String, String>? = null

        try {
            val channelValueString = d_2.a(sourceFile)
            if (channelValueString != null) {
                val json = JSONObject(channelValueString)
                val keys = json.keys()
                channelMap = HashMap()

                while (keys.hasNext()) {
                    val key = keys.next().toString()
                    // Every value is read as a string. Only JSONException is caught, which
                    // discards the whole map.
                    val value = json.getString(key)
                    channelMap[key] = value
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            channelMap = null
        }

        if (channelMap != null) {
            val channel = channelMap["channel"]
            // Only the "channel" entry is passed on to b.
            channelMap.remove("channel")
            channelInfo = b(channel)
        }
    }

    var channel: String?
    channel = if (channelInfo != null) {
        channelInfo.a()
    } else {
        null
    }

    // Used when no APK data is found, parsing fails, or channelInfo yields null.
    if (channel == null) {
        channel = "androidDebug"
    }

    channel
}
