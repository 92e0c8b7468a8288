// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

public interface CameraControl {
    /**
     * Returns nothing here, unlike CameraX, which returns a ListenableFuture.
     */
    void enableTorch(boolean torch);
}
