/*
 * Builds a device id from the first source that yields one: the DRM "deviceUniqueId" property as
 * uppercase hex, then on API 26 and up the secure Android id, then a random id kept in the private
 * "device" preferences. Each failing source is logged and skipped, so a non-null string always
 * comes back. The stored random id is written once and reused on later calls.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import com.youdao.homework_student.App
import logging.Logger
import java.util.UUID

private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

private fun toHex(byteArray: ByteArray): String {
    // Two chars per byte, high nibble first: 0x3A gives "3A", and -1 masks to 0xFF, giving "FF".
    val result = CharArray(byteArray.size * 2)
    var index = 0

    for (b in byteArray) {
        val value = b.toInt() and 0xff
        result[index++] = HEX_DIGITS[value ushr 4]
        result[index++] = HEX_DIGITS[value and 0x0f]
    }

    return String(result)
}

// Uses the MediaDrm device id, then the Android id, then a stored random id
fun getDeviceId(app: App): String {
    var id: String? = null
    // Widevine DRM scheme UUID
    val uuid = UUID(-1301668207276963122L, -6645017420763422227L)
    var mediaDrm: MediaDrm? = null
    try {
        mediaDrm = MediaDrm(uuid)
        val propertyByteArray = mediaDrm.getPropertyByteArray("deviceUniqueId")
        id = toHex(propertyByteArray)
    } catch (e: Exception) {
        Logger.e(e, "getMediaDrmId error")
    } finally {
        // Runs whether or not the property read failed; close exists only from API 28, older
        // versions use release.
        if (mediaDrm != null) {
            if (Build.VERSION.SDK_INT >= 28) {
                mediaDrm.close()
            } else {
                mediaDrm.release()
            }
        }
    }
    if (id != null) {
        Logger.d("getMediaDrmId: $id")
        return id
    } else {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                id = Settings.Secure.getString(app.contentResolver, "android_id")
                // This one fixed value counts as no id, so the stored id is used.
                if ("9774d56d682e549c" == id) {
                    id = null
                }
            } catch (e: Exception) {
                Logger.e(e, "getAndroidId error")
            }
            if (id != null) {
                Logger.d("getAndroidId: $id")
                return id
            }
        }
        val preferences: SharedPreferences = app.getSharedPreferences("device", Context.MODE_PRIVATE)
        id = preferences.getString("deviceId", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            // Stripping hyphens leaves 32 hex chars.
            id = id.replace("-", "")
            preferences.edit().putString("deviceId", id).commit()
        }

        return id
    }
}
