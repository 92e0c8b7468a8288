/*
 * Compares old and new photo lists for PhotoAdapter.setItems, matching rows with isSameMedia.
 * Selection is read from the live MediaManager state for both sides, not from a snapshot of what
 * the old rows showed.
 */
package imagepicker.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.imagepicker.cache.MediaManager;
import app.media.MediaFileUtilsKt;

import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.ArrayList;
import java.util.List;

final class PhotoDiffCallback extends DiffUtil.Callback {

    final List<? extends MediaFile> oldList;
    final List<? extends MediaFile> newList;

    PhotoDiffCallback(List<? extends MediaFile> oldList, List<? extends MediaFile> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ArrayList<MediaFile> selected = MediaManager.getInstance().getItems();
        boolean oldSelected = MediaFileUtilsKt.containsMedia(selected, oldList.get(oldItemPosition));
        boolean newSelected = MediaFileUtilsKt.containsMedia(selected, newList.get(newItemPosition));
        // A matched pair counts as unchanged only when both entries also agree on membership in
        // the current selection.
        return MediaFileUtilsKt.isSameMedia(oldList.get(oldItemPosition), newList.get(newItemPosition))
                && oldSelected == newSelected;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Row identity uses the same media test, so a reordered file is reported as a move, since
        // setItems turns move detection on.
        return MediaFileUtilsKt.isSameMedia(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    @Override
    public final int getNewListSize() {
        return newList.size();
    }

    @Override
    public final int getOldListSize() {
        return oldList.size();
    }
}
