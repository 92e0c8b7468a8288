/*
 * Rebuilds a zzh from a Parcel of tagged fields: readHeader yields the end position, each int
 * header selects a field, and the collected values go to the zzh constructor after the loop. Field
 * 2 is one zzl and fields 3 and 4 are strings. Fields 5, 6 and 8 are typed arrays read with their
 * element type's CREATOR, and field 7 is a string array.
 */
package vision.inference;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode.zze;
import com.google.android.gms.internal.mlkit_vision_barcode.zzh;
import com.google.android.gms.internal.mlkit_vision_barcode.zzj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzl;
import com.google.android.gms.internal.mlkit_vision_barcode.zzm;

import parcelio.ParcelReader;

public final class BarcodeResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        zzl zzl = null;
        String str = null;
        String str2 = null;
        zzm[] zzmArr = null;
        zzj[] zzjArr = null;
        String[] strArr = null;
        zze[] zzeArr = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits of the header pick the case, and unknown ids are handed to
            // skipField rather than ending the loop.
            switch ((char) header) {
                case 2:
                    zzl = ParcelReader.readParcelable(parcel, header, zzl.CREATOR);
                    break;
                case 3:
                    str = ParcelReader.readString(parcel, header);
                    break;
                case 4:
                    str2 = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    zzmArr = ParcelReader.readTypedArray(parcel, header, zzm.CREATOR);
                    break;
                case 6:
                    zzjArr = ParcelReader.readTypedArray(parcel, header, zzj.CREATOR);
                    break;
                case 7:
                    strArr = ParcelReader.readStringArray(parcel, header);
                    break;
                case 8:
                    zzeArr = ParcelReader.readTypedArray(parcel, header, zze.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, end);
        // Any field absent from the parcel reaches the constructor as null, and that includes the
        // four arrays.
        return new zzh(zzl, str, str2, zzmArr, zzjArr, strArr, zzeArr);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzh[size];
    }
}
