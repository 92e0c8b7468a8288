/*
 * Image variant of BaseScanTask. It plugs a MediaImageLoader into the shared load, filter and
 * group flow and reports to the PickedMediaListener given as the callback.
 */
package app.imagepicker.scan;

import android.content.Context;

import app.imagepicker.cache.PickedMediaListener;

import com.youdao.homework_student.imagepicker.media.ImageInfo;

import app.imagepicker.loader.MediaImageLoader;
import app.imagepicker.loader.MediaLoader;

public final class ImageScanTask extends BaseScanTask<ImageInfo> {
    public ImageScanTask(Context context, PickedMediaListener listener) {
        super(context, listener);
    }

    @Override
    protected MediaLoader<ImageInfo> createLoader(Context context) {
        return new MediaImageLoader(context);
    }
}
