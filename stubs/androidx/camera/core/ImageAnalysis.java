// Stand-in for CameraX (not served; it is the device side): hands the analyzer one frame at a
// time, as the sensor sees the camera's picture; the next comes once the analyzer closes the last.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

    private final int outputFormat;
    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean frameOpen;

    private ImageAnalysis(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onFrame(Bitmap picture) {
        Analyzer target = analyzer;
        if (target == null || frameOpen || !bound) {
            return;
        }
        frameOpen = true;
        ImageProxy frame = frame(picture);
        executor.execute(() -> target.analyze(frame));
    }

    /** A frame as YUV_420_888 (full Y plane, quarter U and V planes) or as one RGBA plane. */
    private ImageProxy frame(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        if (outputFormat == OUTPUT_IMAGE_FORMAT_RGBA_8888) {
            ByteBuffer rgba = ByteBuffer.allocateDirect(argb.length * 4);
            for (int color : argb) {
                rgba.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
            }
            return new SensorImage(width, height, PixelFormat.RGBA_8888,
                    new Image.Plane[]{SensorImage.plane(rgba, width * 4, 4)}, () -> frameOpen = false);
        }
        int chromaWidth = (width + 1) / 2;
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        ByteBuffer u = ByteBuffer.allocateDirect(chromaWidth * ((height + 1) / 2));
        ByteBuffer v = ByteBuffer.allocateDirect(u.capacity());
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int color = argb[row * width + col];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                y.put((byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                if (row % 2 == 0 && col % 2 == 0) {
                    u.put((byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                    v.put((byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                }
            }
        }
        return new SensorImage(width, height, ImageFormat.YUV_420_888, new Image.Plane[]{SensorImage.plane(y, width, 1),
                SensorImage.plane(u, chromaWidth, 1), SensorImage.plane(v, chromaWidth, 1)}, () -> frameOpen = false);
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private int outputFormat = OUTPUT_IMAGE_FORMAT_YUV_420_888;

        /**
         * This setter and the next two ignore their argument, unlike CameraX, which applies the
         * strategy, aspect ratio and rotation. Only setOutputImageFormat changes the frames here.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            outputFormat = format;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(outputFormat);
        }
    }
}
