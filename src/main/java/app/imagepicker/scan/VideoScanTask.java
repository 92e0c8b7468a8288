/*
 * Video variant of BaseScanTask. It plugs a VideoLoader into the shared load, filter and group
 * flow and reports to the ResultCallbackListener given as the callback.
 */
package app.imagepicker.scan;

import android.content.Context;

import app.imagepicker.cache.ResultCallbackListener;

import com.youdao.homework_student.imagepicker.media.VideoInfo;

import app.imagepicker.loader.MediaLoader;
import app.imagepicker.loader.VideoLoader;

public final class VideoScanTask extends BaseScanTask<VideoInfo> {
    public VideoScanTask(Context context, ResultCallbackListener listener) {
        super(context, listener);
    }

    @Override
    protected MediaLoader<VideoInfo> createLoader(Context context) {
        return new VideoLoader(context);
    }
}
