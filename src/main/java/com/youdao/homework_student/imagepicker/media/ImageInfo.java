package com.youdao.homework_student.imagepicker.media;

import android.os.Parcel;

/**
 * Adds GPS coordinates to MediaFile. They are written after every base field, and latitude goes
 * before longitude, so any reader must read them in that order.
 */
public class ImageInfo extends MediaFile {
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public final ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public final ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    private double longitude;

    private double latitude;

    public ImageInfo() {
    }

    protected ImageInfo(final Parcel in) {
        super(in);
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
