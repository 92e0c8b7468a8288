// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}
