/*
 * Computes the top-level `channel` string once, when the property is initialized, from a JSON
 * entry that ChannelReader reads out of the installed APK file. The APK path comes from the
 * application's sourceDir, each JSON key is copied into a map, and only its "channel" value
 * reaches ChannelInfo. A missing path, entry, key or valid JSON falls back to "androidDebug".
 */
package app.util

import android.text.TextUtils
import channelreader.ChannelInfo
import channelreader.ChannelReader
import com.youdao.homework_student.App
import org.json.JSONException
import org.json.JSONObject
import java.io.File

// Channel name read from the installed APK, or "androidDebug" when none is found
val channel: String = run {
    var channelInfo: ChannelInfo? = null

    val context = App.getContext()

    var sourceDir: String?
    try {
        val appInfo = context.applicationInfo
        sourceDir = appInfo?.sourceDir
    } catch (e: Throwable) {
        sourceDir = null
    }

    // isEmpty covers both null and "", so File is never built from a missing path.
    if (!TextUtils.isEmpty(sourceDir)) {
        val sourceFile = File(sourceDir)
        var channelMap: MutableMap<String, String>? = null

        try {
            val channelValueString = ChannelReader.readChannelEntry(sourceFile)
            if (channelValueString != null) {
                val json = JSONObject(channelValueString)
                val keys = json.keys()
                channelMap = HashMap()

                while (keys.hasNext()) {
                    val key = keys.next().toString()
                    val value = json.getString(key)
                    channelMap[key] = value
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSONException discards the partly filled map, so the default is used instead.
            channelMap = null
        }

        if (channelMap != null) {
            val channel = channelMap["channel"]
            // Only the "channel" entry is passed on to ChannelInfo.
            channelMap.remove("channel")
            channelInfo = ChannelInfo(channel)
        }
    }

    var channel: String?
    channel = if (channelInfo != null) {
        channelInfo.channel
    } else {
        null
    }

    // For example, entry {"channel":"store1"} gives "store1"; no entry gives "androidDebug".
    if (channel == null) {
        channel = "androidDebug"
    }

    channel
}
