/*
 * Deferred task that calls MediaManager.deliverVideos with the manager, timestamp and launcher
 * callback it stores, passing the manager first.
 */
package app.imagepicker.cache;

import app.imagepicker.callback.MediaCallback;

public final class ResultLaunchRunnable implements Runnable {
    public final MediaCallback launcher;
    public final MediaManager picker;
    public final long timestamp;

    public ResultLaunchRunnable(MediaManager picker, long timestamp, MediaCallback launcher) {
        this.picker = picker;
        this.timestamp = timestamp;
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        MediaManager.deliverVideos(this.picker, this.timestamp, this.launcher);
    }
}
