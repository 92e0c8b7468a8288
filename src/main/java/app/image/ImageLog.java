package app.image;

import android.util.Log;

import config.LogConfig2;

public final class ImageLog {
  /**
   * Writes only when LogConfig2.showLog() is true. A null message is written as the text "null".
   */
  public static final void log(String message) {
    if (LogConfig2.showLog()) {
      String text = message;
      if (message != null) {
        text = message.toString();
      }

      String output = text;
      if (text == null) {
        output = "null";
      }

      Log.i("flutter_image_compress", output);
    }
  }
}
