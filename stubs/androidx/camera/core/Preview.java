// Stand-in for CameraX (not served; it is the device side): shows the camera's picture, turned
// upright, on the surface provider (a PreviewView).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(Bitmap sensorFrame) {
        if (surfaceProvider != null) {
            Matrix upright = new Matrix();
            upright.postRotate(SENSOR_ROTATION);
            surfaceProvider.onFrame(Bitmap.createBitmap(sensorFrame, 0, 0, sensorFrame.getWidth(), sensorFrame.getHeight(), upright, false));
        }
    }

    public interface SurfaceProvider {
        /**
         * Receives finished bitmaps here, unlike CameraX, whose provider is handed a
         * SurfaceRequest to supply a surface for.
         */
        void onFrame(Bitmap picture);
    }

    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
