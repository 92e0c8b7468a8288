// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

public interface ImageInfo {
    /** How far the frame must turn clockwise to stand upright; the stand-in's sensor lies at 90. */
    int getRotationDegrees();
}
