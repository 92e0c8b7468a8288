// Stand-in for CameraX (not served; it is the device side): a capture is the camera's current
// frame, as the sensor sees it, in one JPEG plane.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private volatile Bitmap lastFrame;
    private int flashMode = FLASH_MODE_OFF;

    private ImageCapture() {
    }

    @Override
    public void onFrame(Bitmap sensorFrame) {
        lastFrame = sensorFrame;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        // The mode is only stored and read back, and takePicture never uses it, unlike CameraX,
        // which applies it to the capture.
        this.flashMode = flashMode;
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Bitmap frame = lastFrame;
        executor.execute(() -> {
            if (!bound || frame == null) {
                callback.onError(new ImageCaptureException("The camera is not bound or has no picture"));
                return;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
            ByteBuffer buffer = ByteBuffer.wrap(jpeg.toByteArray());
            callback.onCaptureSuccess(new SensorImage(frame.getWidth(), frame.getHeight(), ImageFormat.JPEG,
                    new Image.Plane[]{SensorImage.plane(buffer, 0, 1)}, null));
        });
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        /**
         * This setter and the next two ignore their argument, unlike CameraX, which applies them.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
