/*
 * Scales an image file down to optional target sizes, re-encodes it as JPEG or, for bitmaps with
 * alpha, PNG, writes it under the output directory and copies selected EXIF tags onto it.
 * compressFile decodes the source, decides whether any work is needed, builds a file name from a
 * hash of the path and hands off to scaleBitmap, which computes aspect-preserving sizes and calls
 * saveBitmap; EXIF copying runs only once the new file exists. Results carry the original sizes
 * plus the new path and scaled sizes.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public final class ImageCompressor {
  private final File outputDir;
  private final ImageLog logger;

  public ImageCompressor(File outputDir, ImageLog logger) {
    this.outputDir = outputDir;
    this.logger = logger;
  }

  /**
   * Copies each listed tag that the source has onto the destination and saves it; tags absent in
   * the source are skipped. Any failure is logged and swallowed, so the scaled file is still
   * returned, just without the copied tags.
   */
  private void copyExifAttributes(String srcPath, String destPath) {
    try {
      ExifInterface srcExif = new ExifInterface(srcPath);
      ExifInterface destExif = new ExifInterface(destPath);
      Iterator<String> iterator = Arrays.asList(
        "FNumber",
        "ExposureTime",
        "ISOSpeedRatings",
        "GPSAltitude",
        "GPSAltitudeRef",
        "FocalLength",
        "GPSDateStamp",
        "WhiteBalance",
        "GPSProcessingMethod",
        "GPSTimeStamp",
        "DateTime",
        "Flash",
        "GPSLatitude",
        "GPSLatitudeRef",
        "GPSLongitude",
        "GPSLongitudeRef",
        "Make",
        "Model",
        "Orientation"
      ).iterator();

      while (iterator.hasNext()) {
        String attribute = iterator.next();
        String value = srcExif.getAttribute(attribute);
        if (value != null) {
          destExif.setAttribute(attribute, value);
        }
      }

      destExif.saveAttributes();
    } catch (Exception e) {
      Log.e("ExifDataCopier", "Error preserving Exif data on selected image: " + e);
    }

  }

  private File saveBitmap(int quality, Bitmap bitmap, String name) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // A bitmap with alpha is written as PNG, which ignores the quality value; otherwise it is JPEG
    // at the given quality.
    boolean isPng = bitmap.hasAlpha();
    if (isPng) {
      Log.d("ImageResizer", "image_picker: compressing is not supported for type PNG. Returning the image with original quality");
    }

    bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, bytes);
    File destFile = new File(this.outputDir, name);
    // Creates the output directory on first use so the stream below can open the file.
    if (!destFile.getParentFile().exists()) {
      destFile.getParentFile().mkdirs();
    }

    try (FileOutputStream f = new FileOutputStream(destFile)) {
      f.write(bytes.toByteArray());
    }
    return destFile;
  }

  @NonNull
  private ScaledImage scaleBitmap(
    Bitmap bitmap,
    Double targetWidth,
    Double targetHeight,
    Integer quality,
    String name
  ) throws IOException {
    double origWidth = bitmap.getWidth();
    double origHeight = bitmap.getHeight();
    // Quality outside 1..99, for example 0 or 100, falls back to 100.
    boolean validQuality = quality > 0 && quality < 100;
    int q = validQuality ? quality : 100;

    boolean isWidthIncluded = targetWidth != null;
    boolean isHeightIncluded = targetHeight != null;
    // Targets only shrink: min() keeps a larger target from upscaling, and an absent target keeps
    // the original side.
    double widthScale = isWidthIncluded
      ? Math.min(origWidth, targetWidth)
      : origWidth;
    double heightScale = isHeightIncluded
      ? Math.min(origHeight, targetHeight)
      : origHeight;
    boolean scaledWidth = isWidthIncluded && targetWidth < origWidth;
    boolean scaledHeight = isHeightIncluded && targetHeight < origHeight;

    // Recompute one side so the original aspect ratio is kept
    boolean changed = scaledWidth || scaledHeight;
    if (changed) {
      double scaleX = heightScale / origHeight * origWidth;
      double scaleY = widthScale / origWidth * origHeight;
      // Example: 4000x3000 with only targetWidth 1000 gives 1000 and 3000; width is smaller and
      // given, so height becomes 1000/4000*3000 = 750. With both targets 1000 the sides tie and
      // the landscape branch sets height to 750.
      if (widthScale < heightScale) {
        if (!isWidthIncluded) {
          widthScale = scaleX;
        } else {
          heightScale = scaleY;
        }
      } else if (heightScale < widthScale) {
        if (!isHeightIncluded) {
          heightScale = scaleY;
        } else {
          widthScale = scaleX;
        }
      } else {
        if (origWidth < origHeight) {
          widthScale = scaleX;
        } else if (origHeight < origWidth) {
          heightScale = scaleY;
        }
      }
    }

    // Sizes are truncated to int here and in the result, so 749.9 becomes 749.
    Bitmap scaled = Bitmap.createScaledBitmap(
      bitmap,
      (int) widthScale,
      (int) heightScale,
      false
    );

    try {
      // Using > 0 keeps a name that starts with a dot whole.
      int index = name.lastIndexOf('.');
      String baseName;
      if (index > 0) {
        baseName = name.substring(0, index);
      } else {
        baseName = name;
      }

      // The extension follows hasAlpha(), the same test saveBitmap uses to choose PNG or JPEG.
      String fileName = "/scaled_" + baseName + (scaled.hasAlpha() ? ".png" : ".jpg");
      File file = this.saveBitmap(q, scaled, fileName);
      return new ScaledImage(file.getPath(), (int) widthScale, (int) heightScale);
    } finally {
      // The scaled bitmap is recycled once written; only its path and sizes outlive it.
      scaled.recycle();
    }
  }

  @Nullable
  final CompressResult compressFile(
    String path,
    @Nullable Double targetWidth,
    @Nullable Double targetHeight,
    @Nullable Integer quality
  ) {
    // Returns null when the file cannot be decoded.
    Bitmap bitmap = BitmapFactory.decodeFile(path);
    if (bitmap == null) {
      return null;
    } else {
      CompressResult result;
      try {
        // Work is needed when either target is set or quality is between 1 and 99; otherwise only
        // the original sizes are returned and no file is written.
        boolean needsScaling = targetWidth != null || targetHeight != null;
        if (!needsScaling) {
          needsScaling = quality > 0 && quality < 100;
        }

        if (!needsScaling) {
          result = new CompressResult(bitmap.getWidth(), bitmap.getHeight());
          return result;
        }

        String[] parts = path.split("/");
        // The hash of the whole path keeps same-named files from different folders apart.
        String name = Integer.toHexString(path.hashCode()) + "_" + parts[parts.length - 1];
        ScaledImage scaledImage = this.scaleBitmap(bitmap, targetWidth, targetHeight, quality, name);
        this.copyExifAttributes(path, scaledImage.path);

        result = new CompressResult(
          bitmap.getWidth(),
          bitmap.getHeight(),
          scaledImage
        );
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        // The decoded bitmap is recycled on every way out of the try, the early return included.
        bitmap.recycle();
      }

      return result;
    }
  }

  private static final class ScaledImage {
    public final String path;
    public final int width;
    public final int height;


    ScaledImage(String path, int width, int height) {
      this.path = path;
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Without a scaled image, path is null and both scaled sizes are 0, marking that no new file was
   * produced.
   */
  public static final class CompressResult {
    public final int width;
    public final int height;
    @Nullable
    public final String path;
    public final int scaledWidth;
    public final int scaledHeight;

    public CompressResult(int width, int height, @NonNull ScaledImage scaledImage) {
      this.width = width;
      this.height = height;
      this.path = scaledImage.path;
      this.scaledWidth = scaledImage.width;
      this.scaledHeight = scaledImage.height;
    }

    public CompressResult(int width, int height) {
      this.width = width;
      this.height = height;
      this.path = null;
      this.scaledWidth = 0;
      this.scaledHeight = 0;
    }
  }
}
