/*
 * A Runnable that loads one kind of media file through a loader chosen by the subclass, removes
 * invalid entries, and passes the bucket grouping and the flat list to a callback. The loader is
 * created inside this constructor. Because of that, createLoader runs before the subclass
 * constructor body and cannot rely on subclass fields being set.
 */
package app.imagepicker.scan;

import android.content.Context;

import app.image.MediaGrouper;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.ArrayList;

import app.imagepicker.callback.MediaCallback;

import app.imagepicker.loader.MediaLoader;

public abstract class BaseScanTask<T extends MediaFile> implements Runnable {
    private MediaLoader<T> loader;
    private MediaCallback<T> listener;

    public BaseScanTask(Context context, MediaCallback<T> listener) {
        this.listener = listener;
        loader = createLoader(context);
    }

    protected abstract MediaLoader<T> createLoader(Context context);

    @Override
    public final void run() {
        ArrayList<T> mediaList = new ArrayList<>();
        // A null loader leaves the list empty, and the callback is still invoked.
        if (loader != null) {
            mediaList = loader.load();
        }
        // removeInvalid is applied before grouping, to the same list that is later passed to the
        // callback.
        MediaGrouper.removeInvalid(mediaList);

        if (listener != null) {
            // 对媒体文件分类并向监听设置
            listener.onMediaLoaded(MediaGrouper.groupByBucket(mediaList), mediaList);
        }
    }
}
