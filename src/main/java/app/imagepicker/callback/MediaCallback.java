/*
 * Generic over the media type, so one callback type serves any MediaFile subclass, and both lists
 * hold that same class.
 */
package app.imagepicker.callback;

import app.imagepicker.model.MediaGroup;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.List;

/** Receives a scan's media: grouped by folder, and the whole list. */
public interface MediaCallback<T extends MediaFile> {
    void onMediaLoaded(List<MediaGroup<T>> groups, List<T> items);
}
