package app.image;

import android.util.Log;

import config.ImageLogConfig;

public final class ImageLog {
  /**
   * Writes only when ImageLogConfig.showLog() is true. A null message is written as the text
   * "null".
   */
  public static final void log(String message) {
    if (ImageLogConfig.showLog()) {
      Log.i("flutter_image_compress", String.valueOf(message));
    }
  }
}
