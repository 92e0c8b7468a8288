// Stand-in for the native paper cropper (not served): finds the four corners of a light sheet on a
// darker ground and warps that quad to an upright rectangle, in plain Java and android.graphics.
package com.youdao.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayDeque;

public final class SmartCropper {
    /** Detection works on a copy at most this many pixels on its longer side. */
    private static final int WORK_SIZE = 256;

    private SmartCropper() {
    }

    public static void initialize(Context context) {
    }

    public static void release() {
    }

    public static Point[] scan(Bitmap bitmap) {
        return detectEdges(bitmap);
    }

    /**
     * The corners of the largest light region, top-left, top-right, bottom-right, bottom-left, or
     * null when no light region stands out from a darker ground.
     */
    public static Point[] detectEdges(Bitmap bitmap) {
        float scale = Math.min(1f, (float) WORK_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] luminance = new int[pixels.length];
        int[] histogram = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luminance[i] = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
            histogram[luminance[i]]++;
        }
        int threshold = otsu(histogram, pixels.length);
        long lightSum = 0;
        long darkSum = 0;
        int light = 0;
        for (int value : luminance) {
            if (value > threshold) {
                lightSum += value;
                light++;
            } else {
                darkSum += value;
            }
        }
        int dark = pixels.length - light;
        if (light == 0 || dark == 0 || lightSum / light - darkSum / dark < 40) {
            return null;
        }
        int[] region = largestRegion(luminance, threshold, width, height);
        if (region.length < pixels.length / 20) {
            return null;
        }
        // The corners are the region's extremes along the two diagonals.
        int tl = region[0];
        int tr = region[0];
        int br = region[0];
        int bl = region[0];
        for (int index : region) {
            int x = index % width;
            int y = index / width;
            if (x + y < tl % width + tl / width) tl = index;
            if (x + y > br % width + br / width) br = index;
            if (x - y > tr % width - tr / width) tr = index;
            if (x - y < bl % width - bl / width) bl = index;
        }
        Point[] corners = new Point[4];
        int[] picked = {tl, tr, br, bl};
        for (int i = 0; i < 4; i++) {
            corners[i] = new Point(Math.round((picked[i] % width + 0.5f) / scale), Math.round((picked[i] / width + 0.5f) / scale));
        }
        return corners;
    }

    /** The threshold that best splits the histogram into two classes (Otsu's method). */
    private static int otsu(int[] histogram, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }
        long sumBelow = 0;
        int below = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            below += histogram[t];
            if (below == 0 || below == total) {
                continue;
            }
            sumBelow += (long) t * histogram[t];
            double meanBelow = (double) sumBelow / below;
            double meanAbove = (double) (sum - sumBelow) / (total - below);
            double between = (double) below * (total - below) * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /** The pixel indexes of the largest 4-connected region above the threshold. */
    private static int[] largestRegion(int[] luminance, int threshold, int width, int height) {
        int[] label = new int[luminance.length];
        int[] best = new int[0];
        int next = 0;
        int[] members = new int[luminance.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < luminance.length; start++) {
            if (label[start] != 0 || luminance[start] <= threshold) {
                continue;
            }
            next++;
            int count = 0;
            label[start] = next;
            queue.add(start);
            while (!queue.isEmpty()) {
                int index = queue.poll();
                members[count++] = index;
                int x = index % width;
                int y = index / width;
                int[] neighbours = {x > 0 ? index - 1 : -1, x < width - 1 ? index + 1 : -1, y > 0 ? index - width : -1, y < height - 1 ? index + width : -1};
                for (int n : neighbours) {
                    if (n >= 0 && label[n] == 0 && luminance[n] > threshold) {
                        label[n] = next;
                        queue.add(n);
                    }
                }
            }
            if (count > best.length) {
                best = java.util.Arrays.copyOf(members, count);
            }
        }
        return best;
    }

    /** The quad (top-left, top-right, bottom-right, bottom-left) warped to an upright rectangle. */
    public static Bitmap crop(Bitmap bitmap, Point[] points) {
        if (bitmap == null || points == null || points.length != 4) {
            return null;
        }
        int width = (int) Math.max(distance(points[0], points[1]), distance(points[3], points[2]));
        int height = (int) Math.max(distance(points[0], points[3]), distance(points[1], points[2]));
        if (width < 1 || height < 1) {
            return null;
        }
        float[] source = new float[8];
        for (int i = 0; i < 4; i++) {
            source[i * 2] = points[i].x;
            source[i * 2 + 1] = points[i].y;
        }
        float[] target = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(source, 0, target, 0, 4)) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    /** A copy with the detected corners joined in red, for looking at a failed detection. */
    public static Bitmap markEdges(Bitmap bitmap) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Point[] corners = detectEdges(bitmap);
        if (corners != null) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(4);
            Canvas canvas = new Canvas(marked);
            for (int i = 0; i < 4; i++) {
                Point a = corners[i];
                Point b = corners[(i + 1) % 4];
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        return marked;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
