// Stand-in for CameraX (not served; it is the device side): one image from the stand-in sensor.
package androidx.camera.core;

import android.graphics.Rect;
import android.media.Image;

import java.nio.ByteBuffer;

final class SensorImage implements ImageProxy, ImageInfo {
    private final int width;
    private final int height;
    private final int format;
    private final Image.Plane[] planes;
    private final Runnable onClose;
    private final Image image;

    SensorImage(int width, int height, int format, Image.Plane[] planes, Runnable onClose) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.planes = planes;
        this.onClose = onClose;
        image = new Image() {
            @Override
            public int getFormat() {
                return format;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                // Always 0 here, unlike CameraX frames, which carry the sensor timestamp.
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
                SensorImage.this.close();
            }
        };
    }

    static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        buffer.rewind();
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public Image.Plane[] getPlanes() {
        return planes;
    }

    @Override
    public ImageInfo getImageInfo() {
        return this;
    }

    @Override
    public int getRotationDegrees() {
        // The same fixed angle for every frame, unlike CameraX, where it follows the sensor
        // orientation and the target rotation.
        return UseCase.SENSOR_ROTATION;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFormat() {
        return format;
    }

    @Override
    public Rect getCropRect() {
        return new Rect(0, 0, width, height);
    }

    @Override
    public void close() {
        if (onClose != null) {
            onClose.run();
        }
    }
}
