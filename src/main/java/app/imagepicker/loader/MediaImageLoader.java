package app.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.homework_student.imagepicker.media.ImageInfo;

/** The device's pictures; their size also goes into latitude and longitude, as the preview reads it. */
public final class MediaImageLoader extends MediaLoader<ImageInfo> {
    public MediaImageLoader(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return columns();
    }

    @Override
    protected ImageInfo newItem(Cursor cursor) {
        ImageInfo image = new ImageInfo();
        image.setMediaType(1);
        image.setLatitude(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
        image.setLongitude(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
        return image;
    }
}
