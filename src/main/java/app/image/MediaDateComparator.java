package app.image;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.Comparator;

final class MediaDateComparator implements Comparator {

  /**
   * Newest first; equal tokens give 0. Relational tests are used rather than subtraction, so large
   * values cannot overflow the result.
   */
  @Override
  public final int compare(Object o1, Object o2) {
    MediaFile m1 = (MediaFile) o1;
    MediaFile m2 = (MediaFile) o2;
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
