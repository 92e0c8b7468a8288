/*
 * Compares an old and a new folder list for DiffUtil on behalf of FolderAdapter.setItems; both
 * lists are read by reference while the diff runs, so neither may change until it finishes.
 */
package imagepicker.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.imagepicker.model.MediaGroup;

import java.util.List;
import java.util.Objects;

/**
 * Rows match when their group ids are equal. A matched row is redrawn when its name, type, file
 * count or cover differs.
 */
final class FolderDiffCallback extends DiffUtil.Callback {

    final List<? extends MediaGroup> oldList;
    final List<? extends MediaGroup> newList;

    FolderDiffCallback(List<? extends MediaGroup> oldList, List<? extends MediaGroup> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks this only for pairs that areItemsTheSame has already matched.
        MediaGroup oldGroup = oldList.get(oldItemPosition);
        MediaGroup newGroup = newList.get(newItemPosition);
        // Files are compared only by count, so a swap of files that keeps the same count and cover
        // leaves the row as it is.
        return Objects.equals(oldGroup.getName(), newGroup.getName())
                && oldGroup.getType() == newGroup.getType()
                && oldGroup.getFiles().size() == newGroup.getFiles().size()
                && Objects.equals(oldGroup.getCover(), newGroup.getCover());
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Ids are compared with ==, and a pair with different ids is treated as one removal plus
        // one insertion.
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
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
