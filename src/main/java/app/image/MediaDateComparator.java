/*
 * Orders media files by descending date token: the larger token comes first, and equal tokens
 * compare as 0.
 */
package app.image;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.Comparator;

final class MediaDateComparator implements Comparator<MediaFile> {

  @Override
  public final int compare(MediaFile m1, MediaFile m2) {
    return
        m1.getDateToken() > m2.getDateToken() ?
          -1 :
      m1.getDateToken() < m2.getDateToken() ?
      1 :
      0;
  }

  MediaDateComparator() {
  }
}
