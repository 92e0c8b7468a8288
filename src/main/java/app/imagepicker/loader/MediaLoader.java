/*
 * Template for MediaStore reads. Subclasses give the collection URI, the projection and a typed
 * item. load() runs one query sorted by DATE_MODIFIED descending, lets newItem read the kind's own
 * columns, then fills in the fields common to every kind. columns() builds projections so that
 * these common columns are always present.
 */
package app.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.ArrayList;

/** Reads one kind of media from MediaStore, newest first. */
public abstract class MediaLoader<T extends MediaFile> {
    private final Context context;

    protected MediaLoader(Context context) {
        this.context = context;
    }

    protected abstract Uri getContentUri();

    protected abstract String[] getProjection();

    /** A new item, its kind's own columns read from the cursor. */
    protected abstract T newItem(Cursor cursor);

    public ArrayList<T> load() {
        ArrayList<T> items = new ArrayList<>();
        // The query may return null. try-with-resources skips closing a null resource, and the
        // loop check then yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(getContentUri(), getProjection(), null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                T item = newItem(cursor);
                // An item's URI is its collection URI with the row's _ID appended as the last path
                // segment.
                item.setUri(Uri.withAppendedPath(getContentUri(), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))));
                item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                item.setMime(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                item.setFolderId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)));
                item.setFolderName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)));
                item.setDateToken(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));
                item.setOriginalWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
                item.setOriginalHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Example: columns(DURATION) gives nine names, the eight base ones followed by DURATION. A
     * projection built without this method could lack columns that load() reads, and
     * getColumnIndexOrThrow would then throw.
     */
    static String[] columns(String... more) {
        String[] base = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }
}
