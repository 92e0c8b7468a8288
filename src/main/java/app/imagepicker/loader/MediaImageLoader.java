/*
 * Fills in MediaLoader's template for pictures: the images collection, the base columns with
 * nothing added, and items tagged with media type 1, the value MediaGroup.getType reports for
 * images.
 */
package app.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.homework_student.imagepicker.media.ImageInfo;

/** The device's pictures, with their width and height, which the preview reads. */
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
        // Reads the same WIDTH and HEIGHT columns that load() stores as the original size.
        // columns() always includes them, so getColumnIndexOrThrow finds them.
        image.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
        image.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
        return image;
    }
}
