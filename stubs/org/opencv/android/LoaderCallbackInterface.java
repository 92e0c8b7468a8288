// Stand-in for OpenCV's Android loader (not served): only what the app calls.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
