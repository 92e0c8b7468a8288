// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<Integer> getTorchState();

    boolean hasFlashUnit();
}
