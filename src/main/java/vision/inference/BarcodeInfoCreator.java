/*
 * Rebuilds a zzg from a Parcel of tagged fields: readHeader yields the end position, each field's
 * int header selects which local it fills, and all seven locals go to the zzg constructor once the
 * loop ends. Ids outside 2 to 8 go to skipField.
 */
package vision.inference;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode.zzf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzg;

import parcelio.ParcelReader;

public final class BarcodeInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        zzf zzf = null;
        zzf zzf2 = null;
        // An id missing from the parcel leaves its local null, and an id seen twice keeps its last
        // value.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits as the field id, so a header of 0x00100003
            // selects case 3, while the whole header still reaches the reader call.
            switch ((char) header) {
                case 2:
                    str = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    str2 = ParcelReader.readString(parcel, header);
                    break;
                case 4:
                    str3 = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    str4 = ParcelReader.readString(parcel, header);
                    break;
                case 6:
                    str5 = ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    zzf = ParcelReader.readParcelable(parcel, header, zzf.CREATOR);
                    break;
                case 8:
                    zzf2 = ParcelReader.readParcelable(parcel, header, zzf.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new zzg(str, str2, str3, str4, str5, zzf, zzf2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzg[size];
    }
}
