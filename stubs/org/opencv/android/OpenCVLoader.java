// Stand-in for OpenCV's Android loader (not served): the stand-in cropper needs no native library,
// so it counts as packaged with the app, and an asynchronous start succeeds at once.
package org.opencv.android;

import android.content.Context;

public final class OpenCVLoader {
    public static final String OPENCV_VERSION = "stand-in";

    private OpenCVLoader() {
    }

    /** True when the library ships inside the app, as the stand-in does. */
    public static boolean initDebug() {
        return true;
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return true;
    }
}
