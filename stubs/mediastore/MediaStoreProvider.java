// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: the rows
// live in an in-memory SQLite table, each row's bytes in the file its _data column names. Tests and
// the start example register it, and put pictures there.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " _display_name TEXT, mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                + " width INTEGER, height INTEGER, _size INTEGER, duration INTEGER)");
        return true;
    }

    /** MediaStore's media type of the table a URI names: images or video. */
    private static int mediaType(Uri uri) {
        return uri.getPathSegments().contains("video")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }

    /** The URI's rows: its table's, and only the one row when the URI ends in an id. */
    private static String where(Uri uri, String selection) {
        String where = "media_type = " + mediaType(uri);
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            where += " AND _id = " + ContentUris.parseId(uri);
        }
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's MediaStore stamps date_added on insert; here it holds only what the caller put
        // in, else null.
        ContentValues row = new ContentValues(values);
        row.put("media_type", mediaType(uri));
        long id = db.insert("files", null, row);
        // Android builds the path from relative_path and _display_name in shared storage; here the
        // file lives in the app's files/media folder, named by the row id.
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            File dir = new File(getContext().getFilesDir(), "media");
            dir.mkdirs();
            ContentValues data = new ContentValues();
            data.put(MediaStore.MediaColumns.DATA, new File(dir, String.valueOf(id)).getPath());
            db.update("files", data, "_id = " + id, null);
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection); // no thumbnails are kept: readers fall back to the picture
        }
        // Rows with is_pending = 1 come back too, whereas Android's MediaStore leaves pending
        // items out of queries by default.
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = DatabaseUtils.stringForQuery(db, "SELECT _data FROM files WHERE " + where(uri, null), null);
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
