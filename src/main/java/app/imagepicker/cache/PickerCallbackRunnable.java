/*
 * Deferred task that calls MediaManager.deliverImages with the manager, timestamp and callback it
 * stores; note that the manager comes before the timestamp here.
 */
package app.imagepicker.cache;


import app.imagepicker.callback.MediaCallback;

public final class PickerCallbackRunnable implements Runnable {
    public final MediaManager picker;
    public final MediaCallback callback;
    public final long timestamp;

    public PickerCallbackRunnable(MediaManager picker, long timestamp, MediaCallback callback) {
        this.picker = picker;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MediaManager.deliverImages(this.picker, this.timestamp, this.callback);
    }
}
