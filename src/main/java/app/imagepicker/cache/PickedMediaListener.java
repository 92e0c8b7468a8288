/*
 * Media callback that forwards each load result to MediaManager.publishImagesAsync, together with
 * the manager, timestamp and listener captured at construction.
 */
package app.imagepicker.cache;


import java.util.List;

import app.imagepicker.callback.MediaCallback;

public final class PickedMediaListener implements MediaCallback {
    public final MediaManager picker;
    public final MediaCallback listener;
    public final long timestamp;

    public PickedMediaListener(MediaManager picker, long timestamp, MediaCallback listener) {
        this.picker = picker;
        this.timestamp = timestamp;
        this.listener = listener;
    }

    @Override
    public final void onMediaLoaded(List groups, List items) {
        MediaManager.publishImagesAsync(this.timestamp, this.picker, this.listener, groups, items);
    }
}
