package app.image;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logging.Logger;
import app.imagepicker.model.MediaGroup;

public final class MediaGrouper {

  /**
   * Sorts the caller's list in place, newest first. This makes the first item seen per folder the
   * group cover and sets its date token.
   */
  public static ArrayList groupByBucket(List items) {
    HashMap map = new HashMap();
    Collections.sort(items, new MediaDateComparator());
    if (!items.isEmpty()) {
      Iterator iterator = items.iterator();

      while (iterator.hasNext()) {
        MediaFile item = (MediaFile) iterator.next();
        // Items without a URI are logged and skipped.
        if (item.getUri() == null) {
          Logger.warn("MediaStore row has no content URI: %s", item);
        } else {
          int key = item.getFolderId();
          MediaGroup value = (MediaGroup) map.get(key);
          if (value == null) {
            value = new MediaGroup();
            value.setCoverFile(item);
            value.setFolderId(item.getFolderId());
            value.setFolderName(item.getFolderName());
            value.setDateToken(item.getDateToken());
          }

          List values = value.getFiles();
          values.add(item);
          value.setFiles(values);
          // Needed only for new groups; existing groups were already in the map.
          map.put(key, value);
        }
      }
    }

    ArrayList medias = new ArrayList();
    Iterator keyIterator = map.keySet().iterator();

    while (keyIterator.hasNext()) {
      Integer key = (Integer) keyIterator.next();
      medias.add((MediaGroup) map.get(key));
    }

    // HashMap order is arbitrary, so groups are sorted newest first here.
    Collections.sort(medias, new MediaGroupComparator());
    return medias;
  }

  /**
   * Edits the given list in place and returns that same list, dropping null items and items with
   * no URI.
   */
  public static List removeInvalid(ArrayList items) {
    Iterator iterator = items.iterator();

    while (iterator.hasNext()) {
      MediaFile item = (MediaFile) iterator.next();
      if (item != null && item.getUri() != null) {
        continue;
      }

      iterator.remove();
    }

    return items;
  }

}
