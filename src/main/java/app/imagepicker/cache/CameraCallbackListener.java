/*
 * Media callback that forwards each load result to MediaManager.publishMediaAsync, together with
 * the manager, timestamp and downstream callback fixed when it was constructed.
 */
package app.imagepicker.cache;

import java.util.List;

import app.imagepicker.callback.MediaCallback;

public final class CameraCallbackListener implements MediaCallback {
    public final MediaCallback cameraCallback;
    public final MediaManager picker;
    public final long timestamp;

    public CameraCallbackListener(MediaManager picker, long timestamp, MediaCallback cameraCallback) {
        this.picker = picker;
        this.timestamp = timestamp;
        this.cameraCallback = cameraCallback;
    }

    @Override
    public final void onMediaLoaded(List groups, List items) {
        MediaManager.publishMediaAsync(this.timestamp, this.picker, this.cameraCallback, groups, items);
    }
}
