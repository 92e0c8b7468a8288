/*
 * Carries the scan outcome back to the caller as a Parcelable: permission separates a denial from
 * a cancel, and qrcode holds the scanned student data or null.
 */
package com.youdao.homework_student.qrscan

import android.os.Parcel
import android.os.Parcelable

data class QrcodeResult(
    val permission: Boolean,
    val qrcode: StudentLoginQrcode?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Layout is the permission flag, a presence flag for qrcode, then the qrcode fields;
        // createFromParcel reads in exactly this order.
        parcel.writeInt(if (permission) 1 else 0)
        if (qrcode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            qrcode.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<QrcodeResult> {

        override fun createFromParcel(parcel: Parcel): QrcodeResult {
            return QrcodeResult(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) {
                    null
                } else {
                    StudentLoginQrcode.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<QrcodeResult?> {
            return arrayOfNulls(size)
        }
    }
}
