// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * Takes only a message, unlike CameraX, whose constructor also takes an error code and a
     * cause.
     */
    public ImageCaptureException(String message) {
        super(message);
    }
}
