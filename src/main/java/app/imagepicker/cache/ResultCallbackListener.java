/*
 * Media callback that forwards each load result to MediaManager.publishVideosAsync, together with
 * the manager, timestamp and launcher callback captured at construction.
 */
package app.imagepicker.cache;

import java.util.List;

import app.imagepicker.callback.MediaCallback;

public final class ResultCallbackListener implements MediaCallback {
    public final MediaCallback launcher;
    public final MediaManager picker;
    public final long timestamp;

    public ResultCallbackListener(MediaManager picker, long timestamp, MediaCallback launcher) {
        this.picker = picker;
        this.timestamp = timestamp;
        this.launcher = launcher;
    }

    @Override
    public final void onMediaLoaded(List groups, List items) {
        MediaManager.publishVideosAsync(this.timestamp, this.picker, this.launcher, groups, items);
    }
}
