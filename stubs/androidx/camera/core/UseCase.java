// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

import android.graphics.Bitmap;

/** A use case bound to the stand-in camera, which feeds it from a picture file. */
public abstract class UseCase {
    /** The sensor lies on its side, as a phone's back camera does: frames turn 90 degrees to stand upright. */
    public static final int SENSOR_ROTATION = 90;

    volatile boolean bound;
    private int targetRotation;

    /** Hands the use case the camera's current frame, as the sensor sees it; called while it is bound. */
    public abstract void onFrame(Bitmap sensorFrame);

    public void onBound(boolean bound) {
        this.bound = bound;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }
}
