/*
 * Shows a grid of media thumbnails whose selection lives in the shared MediaManager singleton, not
 * in the adapter, so bind, toggle and diff all read the same state. A tap on a thumbnail goes
 * through PhotoItemClickListener to onPhotoClick, and the ImagePickView opens a preview. A tap on
 * the check area goes through SelectableViewHolder.toggleCheck to toggleSelection, which updates
 * the manager, refreshes rows and notifies the view. With a limit of zero or less, rows are never
 * masked by the cap.
 */
package imagepicker.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.imagepicker.cache.MediaManager;
import app.media.MediaFileUtilsKt;

import callback.ImagePickView;

import com.youdao.homework_student.R;
import com.youdao.homework_student.imagepicker.media.MediaFile;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import options.ImageOptions;

public final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ImagePickView listener;
    private int limit;
    private List<? extends MediaFile> items;

    public PhotoAdapter(Context context, int limit) {
        this.context = context;
        this.limit = limit;
    }

    public static void onPhotoClick(PhotoAdapter adapter, PhotoViewHolder holder) {
        // Masked rows, those made unselectable by a full selection, ignore taps as well as checks.
        if (adapter.listener == null || !holder.isSelectable()) return;
        int position = holder.getAdapterPosition();
        // As in toggleSelection, a position that is -1 or stale while layout is pending is dropped.
        if (adapter.items == null || position >= adapter.items.size() || position < 0) return;
        adapter.listener.openPreviewAt(position);
    }

    public static void toggleSelection(PhotoAdapter adapter, PhotoViewHolder holder, boolean select) {
        MediaManager manager = MediaManager.getInstance();
        int position = holder.getAdapterPosition();
        List<? extends MediaFile> items = adapter.items;
        if (items == null || position >= items.size() || position < 0) return;
        MediaFile file = adapter.items.get(position);
        // toggleCheck has already flipped the holder's selected flag before this runs.
        if (select) {
            boolean added = manager.addItem(file, adapter.limit);
            if (added) {
                // Reaching the cap turns every unselected row into a masked one, so all rows
                // rebind. With limit 9, the ninth pick refreshes the whole grid, while earlier
                // picks refresh only their own row.
                if (adapter.limit > 0 && manager.size() >= adapter.limit) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemChanged(position);
                }
                ImagePickView listener = adapter.listener;
                if (listener != null) listener.onSelectionChanged();
            } else {
                // When the file is refused and not already selected, the holder's flipped flag is
                // reverted and a message showing the limit appears. A refusal for a file already
                // selected changes nothing.
                if (!manager.contains(file)) {
                    holder.setSelected(false);
                    Toast.makeText(adapter.context, String.format("你最多只能选择%d个图片", adapter.limit), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The size is taken before removal, to tell whether the grid was at the cap and so
            // showed masks.
            int prevSize = manager.size();
            manager.removeItem(file);
            ArrayList<MediaFile> selected = manager.getItems();
            // Leaving a full selection unmasks every unselected row, hence the full refresh.
            if (adapter.limit > 0 && prevSize >= adapter.limit) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemChanged(position);
                // The remaining selected rows are rebound because their badge numbers can shift:
                // with A, B and C selected, removing A renumbers B to 1 and C to 2.
                for (int i = 0; i < selected.size(); i++) {
                    MediaFile sel = selected.get(i);
                    int idx = MediaFileUtilsKt.indexOfMedia(adapter.items, sel);
                    if (idx >= 0) {
                        adapter.notifyItemChanged(idx);
                    }
                }
            }
            ImagePickView listener = adapter.listener;
            if (listener != null) listener.onSelectionChanged();
        }
    }

    /**
     * Same refresh rule as FolderAdapter.setItems; here the diff also counts selection membership
     * as content.
     */
    public final void setItems(List<MediaFile> newItems) {
        List<? extends MediaFile> prev = this.items;
        if (prev == null || prev.isEmpty()) {
            this.items = newItems;
            notifyDataSetChanged();
            return;
        }
        this.items = newItems;
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new PhotoDiffCallback(prev, newItems),
                true
        );
        result.dispatchUpdatesTo(this);
    }

    public final void setListener(ImagePickView listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        List<? extends MediaFile> list = this.items;
        return list != null ? list.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        MediaFile file = this.items.get(position);
        int mediaType = file.getMediaType();
        // Media type 0 maps to view type 1; other types are their own view type.
        if (mediaType == 0) return 1;
        return mediaType;
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectableViewHolder selectableHolder = (SelectableViewHolder) holder;
        MediaFile file = this.items.get(position);
        // The image source falls back from the manager's resolved path to the file's URI, then to
        // its path.
        Object data = MediaManager.getInstance().resolvePath(file);
        if (data == null) {
            if (file.getUri() != null) data = file.getUri();
            else data = file.getPath();
        }
        Glide.with(this.context)
                .load(data)
                .apply(ImageOptions.DEFAULT_OPTIONS)
                .centerCrop()
                .into(selectableHolder.thumbnail);

        ArrayList<MediaFile> selected = MediaManager.getInstance().getItems();
        // Selectable is reset first because holders are recycled and may still carry the masked
        // state of another item.
        selectableHolder.setSelectable(true);

        if (MediaFileUtilsKt.containsMedia(selected, file)) {
            selectableHolder.setSelected(true);
            int idx = MediaFileUtilsKt.indexOfMedia(selected, file);
            // The badge shows the 1-based place in the selection, so the first pick, at index 0,
            // shows "1".
            selectableHolder.indexBadge.setText(String.valueOf(idx + 1));
        } else {
            selectableHolder.setSelected(false);
            selectableHolder.indexBadge.setText("");
            // Selected rows stay selectable so they can be unchecked. An unselected row is masked
            // once the selection has reached a positive limit.
            selectableHolder.setSelectable(limit <= 0 || selected.size() < limit);
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PhotoViewHolder holder;
        if (viewType != 1) {
            holder = null;
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
            holder = new PhotoViewHolder(itemView);
            // Listeners are attached once per holder and read its adapter position at click time,
            // so rebinding does not replace them.
            holder.setListener(new PhotoCheckListener(this, holder));
            holder.itemView.setOnClickListener(new PhotoItemClickListener(this, holder));
        }
        return holder;
    }
}
