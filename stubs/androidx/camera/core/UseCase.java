// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

/** A use case bound to the stand-in camera, which feeds it from a picture file. */
public abstract class UseCase {
    volatile boolean bound;

    /** Hands the use case the camera's current picture; called while it is bound. */
    public abstract void onFrame(android.graphics.Bitmap picture);

    public void onBound(boolean bound) {
        this.bound = bound;
    }
}
