// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

import android.graphics.Bitmap;

/** Shows the camera's picture on the surface provider (a PreviewView). */
public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(Bitmap picture) {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(picture);
        }
    }

    public interface SurfaceProvider {
        void onFrame(Bitmap picture);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
