// Stand-in for ML Kit's vision API (not served): an image as its luminance, which the barcode
// stand-in hands on to ZXing.
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    private final byte[] luminance;
    private final int width;
    private final int height;
    private final int rotationDegrees;

    private InputImage(byte[] luminance, int width, int height, int rotationDegrees) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /** Takes the Y plane of a YUV_420_888 image, or the green channel of an RGBA one. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int width = image.getWidth();
        int height = image.getHeight();
        // Any format other than YUV_420_888 is read as RGBA here; ML Kit accepts only YUV_420_888
        // and JPEG media images.
        int step = image.getFormat() == ImageFormat.YUV_420_888 ? 0 : 1;
        byte[] luminance = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                luminance[row * width + col] = buffer.get(row * plane.getRowStride() + col * plane.getPixelStride() + step);
            }
        }
        return new InputImage(luminance, width, height, rotationDegrees);
    }

    public byte[] getLuminance() {
        return luminance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
