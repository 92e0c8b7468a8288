package com.youdao.homework_student.imagepicker.media;

import android.os.Parcel;

/**
 * Adds the picture's width and height to MediaFile. They are written after every base field, and
 * width goes before height, so any reader must read them in that order.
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

    private double height;

    private double width;

    public ImageInfo() {
    }

    protected ImageInfo(final Parcel in) {
        super(in);
        width = in.readDouble();
        height = in.readDouble();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(width);
        dest.writeDouble(height);
    }

    public final double getHeight() {
        return height;
    }

    public final double getWidth() {
        return width;
    }

    public final void setHeight(double height) {
        this.height = height;
    }

    public final void setWidth(double width) {
        this.width = width;
    }
}
