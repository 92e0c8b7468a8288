/*
 * Groups media files by folder and filters out unusable entries. groupByBucket sorts the input by
 * descending date token, buckets files by folder id and sorts the buckets the same way;
 * removeInvalid strips null files and files without a URI. Both change the list passed in.
 */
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

  public static <T extends MediaFile> ArrayList<MediaGroup<T>> groupByBucket(List<T> items) {
    HashMap<Integer, MediaGroup<T>> map = new HashMap<>();
    // Sorts the caller's list in place; because of this, the first file seen in each folder has
    // that folder's largest date token and becomes its cover and date.
    Collections.sort(items, new MediaDateComparator());
    if (!items.isEmpty()) {
      Iterator<T> iterator = items.iterator();

      while (iterator.hasNext()) {
        T item = iterator.next();
        if (item.getUri() == null) {
          Logger.warn("MediaStore row has no content URI: %s", item);
        } else {
          int key = item.getFolderId();
          MediaGroup<T> value = map.get(key);
          if (value == null) {
            value = new MediaGroup<>();
            value.setCoverFile(item);
            value.setFolderId(item.getFolderId());
            value.setFolderName(item.getFolderName());
            value.setDateToken(item.getDateToken());
          }

          List<T> values = value.getFiles();
          values.add(item);
          value.setFiles(values);
          map.put(key, value);
        }
      }
    }

    ArrayList<MediaGroup<T>> medias = new ArrayList<>();
    Iterator<Integer> keyIterator = map.keySet().iterator();

    while (keyIterator.hasNext()) {
      Integer key = keyIterator.next();
      medias.add(map.get(key));
    }

    // HashMap order is arbitrary, so this sort alone gives the returned groups their order.
    Collections.sort(medias, new MediaGroupComparator());
    return medias;
  }

  public static <T extends MediaFile> List<T> removeInvalid(ArrayList<T> items) {
    Iterator<T> iterator = items.iterator();

    while (iterator.hasNext()) {
      T item = iterator.next();
      if (item != null && item.getUri() != null) {
        continue;
      }

      // Removing through the iterator avoids ConcurrentModificationException; the same list object
      // is returned.
      iterator.remove();
    }

    return items;
  }

}
