/*
 * Fills in MediaLoader's template for videos: the video collection, the base columns plus
 * DURATION, and items tagged with media type 2, which MediaGroup.getType reports as video.
 */
package app.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.homework_student.imagepicker.media.VideoInfo;

/** The device's videos, with their duration. */
public final class VideoLoader extends MediaLoader<VideoInfo> {
    public VideoLoader(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        // DURATION must be projected here because newItem reads it with getColumnIndexOrThrow.
        return columns(MediaStore.MediaColumns.DURATION);
    }

    @Override
    protected VideoInfo newItem(Cursor cursor) {
        VideoInfo video = new VideoInfo();
        video.setMediaType(2);
        video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION)));
        return video;
    }
}
