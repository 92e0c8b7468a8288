/*
 * A ContentObserver whose callbacks run on the main looper's handler. Every change, whatever its
 * URI or selfChange value, reports the single type given at construction.
 */
package app.imagepicker.observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Tells its listener that MediaStore rows of one media type (1 images, 2 videos) changed. */
public final class MediaStoreObserver extends ContentObserver {
    private final int type;
    private Listener listener;

    public MediaStoreObserver(int type) {
        super(new Handler(Looper.getMainLooper()));
        this.type = type;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Read once into a local so that the null check and the call use the same listener.
        Listener target = listener;
        if (target != null) {
            target.onMediaChanged(type);
        }
    }

    public interface Listener {
        void onMediaChanged(int type);
    }
}
