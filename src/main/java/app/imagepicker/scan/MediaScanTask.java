/*
 * Scans images and videos in one pass, removes invalid entries, and reports both the bucket
 * grouping and the flat list to the callback. It repeats the BaseScanTask flow without its loader
 * hook because it combines two loaders. Unlike BaseScanTask, it does not check the loaders for
 * null.
 */
package app.imagepicker.scan;

import android.content.Context;

import app.image.MediaGrouper;

import app.imagepicker.cache.CameraCallbackListener;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.ArrayList;

import app.imagepicker.callback.MediaCallback;

import app.imagepicker.loader.MediaImageLoader;
import app.imagepicker.loader.VideoLoader;

/**
 * 媒体文件（图片/视频）扫描任务
 */
public final class MediaScanTask implements Runnable {
    private MediaImageLoader imageLoader;
    private VideoLoader videoLoader;
    private MediaCallback listener;

    public MediaScanTask(Context context, CameraCallbackListener listener) {
        this.listener = listener;
        imageLoader = new MediaImageLoader(context);
        videoLoader = new VideoLoader(context);
    }

    @Override
    public final void run() {
        ArrayList<MediaFile> mediaList = new ArrayList<>();
        // Images are added first and videos after them, so the flat list keeps that order before
        // invalid entries are removed.
        mediaList.addAll(imageLoader.load());
        mediaList.addAll(videoLoader.load());
        MediaGrouper.removeInvalid(mediaList);

        // With a null listener, the scan still runs but its result is discarded.
        if (listener != null) {
            // 对媒体文件分类并向监听设置
            listener.onMediaLoaded(MediaGrouper.groupByBucket(mediaList), mediaList);
        }
    }
}
