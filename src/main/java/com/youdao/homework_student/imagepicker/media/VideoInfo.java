/*
 * A MediaFile that also carries a duration, which is written to the Parcel after all the base
 * fields.
 */
package com.youdao.homework_student.imagepicker.media;

import android.os.Parcel;

public class VideoInfo extends MediaFile {
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public final VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public final VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    private long duration;

    public VideoInfo() {
    }

    /**
     * The base constructor must consume its fields first, so the duration is read last, matching
     * writeToParcel.
     */
    protected VideoInfo(final Parcel in) {
        super(in);
        duration = in.readLong();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }
}
