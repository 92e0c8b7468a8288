/*
 * Orders media groups by descending date token, larger first; equal tokens compare as 0, so a
 * stable sort keeps their order.
 */
package app.image;

import java.util.Comparator;

import app.imagepicker.model.MediaGroup;

final class MediaGroupComparator implements Comparator<MediaGroup> {

  @Override
  public final int compare(MediaGroup g1, MediaGroup g2) {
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
