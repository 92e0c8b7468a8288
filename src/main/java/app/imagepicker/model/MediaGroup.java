/*
 * Plain holder for one folder's media: the getters and setters carry the id, name, date token,
 * cover and file list without any checks. getType derives the folder's kind from its cover alone.
 * getMediaFiles returns the same list under the base type.
 */
package app.imagepicker.model;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.ArrayList;
import java.util.List;

/** One folder (MediaStore bucket) of media: its id and name, its newest item as cover, its items. */
public class MediaGroup<T extends MediaFile> {
    private int folderId;
    private String folderName;
    private long dateToken;
    private T coverFile;
    /**
     * Starts empty, so getFiles is non-null until setFiles stores a null. setFiles keeps the
     * caller's list itself, not a copy.
     */
    private List<T> files = new ArrayList<>();

    public int getId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getDateToken() {
        return dateToken;
    }

    public void setDateToken(long dateToken) {
        this.dateToken = dateToken;
    }

    public T getCover() {
        return coverFile;
    }

    public void setCoverFile(T coverFile) {
        this.coverFile = coverFile;
    }

    /** The media type of the cover: 1 image, 2 video; 0 for a group without one. */
    public int getType() {
        return coverFile == null ? 0 : coverFile.getMediaType();
    }

    public List<T> getFiles() {
        return files;
    }

    public void setFiles(List<T> files) {
        this.files = files;
    }

    @SuppressWarnings("unchecked")
    public List<MediaFile> getMediaFiles() {
        // The cast copies nothing, so changes made through either view show up in the other.
        return (List<MediaFile>) files;
    }
}
