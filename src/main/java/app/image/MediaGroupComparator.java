package app.image;

import java.util.Comparator;

import app.imagepicker.model.MediaGroup;

final class MediaGroupComparator implements Comparator {

  /**
   * Orders groups by date token, newest first.
   */
  @Override
  public final int compare(Object o1, Object o2) {
    MediaGroup g1 = (MediaGroup) o1;
    MediaGroup g2 = (MediaGroup) o2;
    return
        g1.getDateToken() > g2.getDateToken() ?
          -1 :
      g1.getDateToken() < g2.getDateToken() ?
        1 :
      0;
  }

  MediaGroupComparator() {
  }
}
