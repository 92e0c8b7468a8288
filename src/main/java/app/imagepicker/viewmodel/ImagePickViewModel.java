/*
 * Holds the picker's folder list as LiveData. load asks MediaManager for one kind of media and
 * stores only the groups, dropping the flat item list; reset empties the list.
 */
package app.imagepicker.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.imagepicker.cache.MediaManager;
import app.imagepicker.callback.MediaCallback;
import app.imagepicker.model.MediaGroup;

import java.util.Collections;
import java.util.List;

/** The picker's folders, shared by its fragments. */
public class ImagePickViewModel extends ViewModel {
    private final MutableLiveData<List<MediaGroup>> mediaGroups = new MutableLiveData<>();

    public LiveData<List<MediaGroup>> getMediaGroups() {
        return mediaGroups;
    }

    /** Loads the folders of images (1), videos (2) or both (3); MediaManager answers on the main thread. */
    public void load(int type) {
        MediaCallback callback = (groups, items) -> mediaGroups.setValue(groups);
        MediaManager manager = MediaManager.getInstance();
        // Only 1 and 2 are singled out; any other value, not just 3, loads both.
        if (type == 1) {
            manager.loadImages(callback);
        } else if (type == 2) {
            manager.loadVideos(callback);
        } else {
            manager.loadMedia(callback);
        }
    }

    public void reset() {
        // An empty list rather than null, so observers see no folders instead of a missing value.
        mediaGroups.setValue(Collections.emptyList());
    }
}
