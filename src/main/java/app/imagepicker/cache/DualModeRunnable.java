/*
 * Deferred task that hands one stored load result to MediaManager. The mode fixed at construction
 * picks the target: mode 0 goes to publishMedia, and any other value goes to publishImages. Both
 * receive the same timestamp, manager, callback and two lists, in the same order.
 */
package app.imagepicker.cache;

import java.util.List;

import app.imagepicker.callback.MediaCallback;

public final class DualModeRunnable implements Runnable {
    public final List mediaList;
    public final List resultList;
    public final MediaCallback callback;
    public final MediaManager picker;
    public final long timestamp;
    public final int mode;

    public DualModeRunnable(MediaManager picker, long timestamp, List mediaList, List resultList, MediaCallback callback, int mode) {
        this.mode = mode;
        this.picker = picker;
        this.timestamp = timestamp;
        this.mediaList = mediaList;
        this.resultList = resultList;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MediaManager.publishMedia(this.timestamp, this.picker, this.callback, this.mediaList, this.resultList);
                return;
            default:
                MediaManager.publishImages(this.timestamp, this.picker, this.callback, this.mediaList, this.resultList);
        }
    }
}
