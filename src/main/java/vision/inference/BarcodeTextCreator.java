/*
 * Rebuilds a zzi from a Parcel carrying up to fourteen string fields: readHeader yields the end
 * position, each field's int header picks which local receives the string, and the zzi constructor
 * gets all fourteen once the loop ends.
 */
package vision.inference;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode.zzi;

import parcelio.ParcelReader;

public final class BarcodeTextCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        String str6 = null;
        String str7 = null;
        String str8 = null;
        String str9 = null;
        String str10 = null;
        String str11 = null;
        String str12 = null;
        String str13 = null;
        String str14 = null;
        // If end is not past the current position, the loop never runs and the result holds
        // fourteen nulls; a repeated id keeps its last string.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits as the id, and id n fills the local with suffix
            // n minus 1: id 9 fills str8, id 15 fills str14, and id 2 fills str.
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
                    str6 = ParcelReader.readString(parcel, header);
                    break;
                case 8:
                    str7 = ParcelReader.readString(parcel, header);
                    break;
                case 9:
                    str8 = ParcelReader.readString(parcel, header);
                    break;
                case 10:
                    str9 = ParcelReader.readString(parcel, header);
                    break;
                case 11:
                    str10 = ParcelReader.readString(parcel, header);
                    break;
                case 12:
                    str11 = ParcelReader.readString(parcel, header);
                    break;
                case 13:
                    str12 = ParcelReader.readString(parcel, header);
                    break;
                case 14:
                    str13 = ParcelReader.readString(parcel, header);
                    break;
                case 15:
                    str14 = ParcelReader.readString(parcel, header);
                    break;
                default:
                    // Ids outside 2 to 15, such as 1 or 16, go to skipField rather than ending the
                    // loop.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, end);
        // Arguments follow id order, so the string under id n is constructor argument n minus 1.
        return new zzi(str, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzi[size];
    }
}
