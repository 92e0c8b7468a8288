/*
 * Holds one picked media item (file path, MIME type, folder, date token, media type, compressed
 * copy path, original and compressed sizes, and content Uri) and carries it across a Parcel. The
 * Parcel constructor and writeToParcel must handle fields in the same order, and subclasses add
 * their own fields after the base ones. Two items count as equal through isSameMedia, which
 * compares Uris first, then paths, then Uri against path, and finally folder, date, type, folder
 * name and MIME type when neither item has a Uri or a path.
 */
package com.youdao.homework_student.imagepicker.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.flutter.channel.EnumNames;

import helpers.IntEnums;

import java.util.Objects;

public class MediaFile implements Parcelable {
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public final MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public final MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    /**
     * Every field is volatile, so a value set on one thread is seen by later reads on another.
     * Updates that span several fields are still not atomic as a group.
     */
    private volatile String path;

    private volatile String mime;

    private volatile int folderId;

    private volatile String folderName;

    private volatile long dateToken;

    private volatile int mediaType;

    private volatile String compressedPath;

    private volatile int originalWidth;

    private volatile int originalHeight;

    private volatile int compressedWidth;

    private volatile int compressedHeight;

    private volatile Uri uri;

    public MediaFile() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Subclass constructors call this
     * first and then read their own fields, so adding or moving a field here changes the layout
     * every subclass reads.
     */
    protected MediaFile(final Parcel in) {
        path = in.readString();
        mime = in.readString();
        folderId = in.readInt();
        folderName = in.readString();
        dateToken = in.readLong();
        int mediaTypeCode = in.readInt();
        // -1 marks media type 0. Any other code is turned back by indexing IntEnums.values(2), which
        // must stay paired with the IntEnums.ordinal call in writeToParcel.
        mediaType = mediaTypeCode == -1 ? 0 : IntEnums.values(2)[mediaTypeCode];
        compressedPath = in.readString();
        originalWidth = in.readInt();
        originalHeight = in.readInt();
        compressedWidth = in.readInt();
        compressedHeight = in.readInt();
        // A null Uri written by writeParcelable comes back as null here.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(path);
        dest.writeString(mime);
        dest.writeInt(folderId);
        dest.writeString(folderName);
        dest.writeLong(dateToken);
        // Type 0 is sent as -1 and comes back as 0. Other types go through IntEnums.ordinal.
        dest.writeInt(mediaType == 0 ? -1 : IntEnums.ordinal(mediaType));
        dest.writeString(compressedPath);
        dest.writeInt(originalWidth);
        dest.writeInt(originalHeight);
        dest.writeInt(compressedWidth);
        dest.writeInt(compressedHeight);
        dest.writeParcelable(uri, flags);
    }

    public final String getPath() {
        return path;
    }

    public final String getCompressedPath() {
        return compressedPath;
    }

    public final String getMime() {
        return mime;
    }

    public final int getFolderId() {
        return folderId;
    }

    public final String getFolderName() {
        return folderName;
    }

    public final long getDateToken() {
        return dateToken;
    }

    public final int getMediaType() {
        return mediaType;
    }

    public final int getOriginalWidth() {
        return originalWidth;
    }

    public final int getOriginalHeight() {
        return originalHeight;
    }

    public final int getCompressedWidth() {
        return compressedWidth;
    }

    public final int getCompressedHeight() {
        return compressedHeight;
    }

    public final Uri getUri() {
        return uri;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setCompressedPath(String compressedPath) {
        this.compressedPath = compressedPath;
    }

    public final void setMime(String mime) {
        this.mime = mime;
    }

    public final void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public final void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public final void setDateToken(long dateToken) {
        this.dateToken = dateToken;
    }

    public final void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public final void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public final void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public final void setCompressedWidth(int compressedWidth) {
        this.compressedWidth = compressedWidth;
    }

    public final void setCompressedHeight(int compressedHeight) {
        this.compressedHeight = compressedHeight;
    }

    @Override
    public final String toString() {
        // The media type is printed through EnumNames as a name, not as its raw int.
        return "MediaFile{" +
                "path='" + path + '\'' +
                ", mime='" + mime + '\'' +
                ", folderId=" + folderId +
                ", folderName='" + folderName + '\'' +
                ", dateToken=" + dateToken +
                ", mediaType=" + EnumNames.mediaTypeName(mediaType) +
                ", compressedPath='" + compressedPath + '\'' +
                ", originalWidth=" + originalWidth +
                ", originalHeight=" + originalHeight +
                ", compressedWidth=" + compressedWidth +
                ", compressedHeight=" + compressedHeight +
                ", uri=" + uri +
                '}';
    }

    /**
     * Two nulls, or the same instance passed twice, count as the same media. One null alone does
     * not. Empty Uri strings and empty paths are treated as missing.
     */
    public static boolean isSameMedia(@Nullable MediaFile fileA, @Nullable MediaFile fileB) {
        if (fileA == fileB) {
            return true;
        }

        if (fileA == null || fileB == null) {
            return false;
        }

        String uriA = fileA.uri == null ? null : fileA.uri.toString();
        String uriB = fileB.uri == null ? null : fileB.uri.toString();
        boolean hasUriA = uriA != null && !uriA.isEmpty();
        boolean hasUriB = uriB != null && !uriB.isEmpty();
        if (hasUriA && hasUriB) {
            return uriA.equals(uriB);
        }

        boolean hasPathA = fileA.path != null && !fileA.path.isEmpty();
        boolean hasPathB = fileB.path != null && !fileB.path.isEmpty();
        if (hasPathA && hasPathB && fileA.path.equals(fileB.path)) {
            return true;
        }
        if (hasUriA && hasPathB && uriA.equals(fileB.path)) {
            return true;
        }
        if (hasUriB && hasPathA && uriB.equals(fileA.path)) {
            return true;
        }

        // Neither item has a Uri. If neither has a path either, they are matched on their
        // descriptive fields. Sizes and the compressed path play no part.
        if (!hasUriA && !hasUriB) {
            if (!hasPathA && !hasPathB) {
                return fileA.folderId == fileB.folderId
                        && fileA.dateToken == fileB.dateToken
                        && fileA.mediaType == fileB.mediaType
                        && Objects.equals(fileA.folderName, fileB.folderName)
                        && Objects.equals(fileA.mime, fileB.mime);
            }
            return hasPathA && hasPathB && fileA.path.equals(fileB.path);
        }

        // Reached when exactly one item has a Uri and no cross match between Uri and path was
        // found.
        return false;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        // Only MediaFile fields are compared, so an ImageInfo and a VideoInfo with the same Uri
        // are equal.
        if (obj instanceof MediaFile) {
            return isSameMedia(this, (MediaFile) obj);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps equal objects hashing alike, since equality can rest on the Uri,
        // the path or the metadata. As a result, every MediaFile lands in the same hash bucket.
        return 0;
    }
}
