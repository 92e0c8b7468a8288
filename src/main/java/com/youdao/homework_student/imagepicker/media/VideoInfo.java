package com.youdao.homework_student.imagepicker.media;

import android.os.Parcel;

public class VideoInfo extends MediaFile {
    private long duration;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Duration is appended after every MediaFile field, so it must be read last.
        dest.writeLong(duration);
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }
}
