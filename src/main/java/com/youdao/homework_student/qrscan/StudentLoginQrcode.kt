/*
 * Student login fields carried from a successful scan back to the caller as a Parcelable, and
 * serialisable to JSON with Gson.
 */
package com.youdao.homework_student.qrscan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class StudentLoginQrcode(
    val token: String,
    val classId: String,
    val subjectId: String?,
    val uuid: String?,
) : Parcelable {

    /**
     * Builds a fresh Gson and serialises the four constructor fields on every access.
     */
    val jsonString: String
        get() = Gson().toJson(this)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(classId)
        parcel.writeString(subjectId)
        parcel.writeString(uuid)
    }

    companion object CREATOR : Parcelable.Creator<StudentLoginQrcode> {

        override fun createFromParcel(parcel: Parcel): StudentLoginQrcode {
            // Reads the four strings in write order; token and classId must be non-null, or the !!
            // throws.
            return StudentLoginQrcode(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<StudentLoginQrcode?> {
            return arrayOfNulls(size)
        }
    }
}
