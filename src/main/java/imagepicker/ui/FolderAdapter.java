/*
 * Shows media folders in a RecyclerView, one row per group with a rounded cover thumbnail, a name
 * and a file count. setItems swaps the list, either with a full refresh or with a DiffUtil pass
 * through FolderDiffCallback, and each bind reads the current list. A row click goes through
 * FolderClickListener to onItemClick, which asks the activity hosting the launcher fragment to
 * show the pick screen for that position. Clicks do nothing until setLauncher has been called.
 */
package imagepicker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.imagepicker.model.MediaGroup;

import app.imagepicker.cache.MediaManager;
import app.imagepicker.ui.ImageGridFragment;

import com.youdao.homework_student.R;
import com.youdao.homework_student.imagepicker.media.MediaFile;
import com.youdao.homework_student.imagepicker.view.ImagePickActivity;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public final class FolderAdapter extends RecyclerView.Adapter {
    private Context context;
    private ImageGridFragment launcher;
    private List<? extends MediaGroup> items;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * The launcher's activity is cast to ImagePickActivity, so the fragment must be hosted by one.
     */
    public static void onItemClick(FolderAdapter adapter, int position, FolderViewHolder holder) {
        ImageGridFragment launcher = adapter.launcher;
        if (launcher != null) {
            ((ImagePickActivity) launcher.getActivity()).showPickFragment(position);
        }
    }

    public final void setItems(List<? extends MediaGroup> items) {
        List<? extends MediaGroup> prev = this.items;
        // With no previous rows there is nothing to diff, so a plain full refresh is used instead.
        if (prev == null || prev.isEmpty()) {
            this.items = items;
            notifyDataSetChanged();
            return;
        }
        // The new list is stored before dispatching, so rows rebound by the diff updates read the
        // new data; move detection is on.
        this.items = items;
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new FolderDiffCallback(prev, items), true);
        result.dispatchUpdatesTo(this);
    }

    public final void setLauncher(ImageGridFragment launcher) {
        this.launcher = launcher;
    }

    @Override
    public final int getItemCount() {
        List<? extends MediaGroup> list = this.items;
        return list != null ? list.size() : 0;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        List<? extends MediaGroup> items = this.items;
        if (items == null) {
            return;
        }
        MediaGroup mediaGroup = items.get(position);
        MediaFile cover = mediaGroup.getCover();
        Object data = null;
        // The cover source falls back from the manager's resolved path to the cover's URI, then to
        // its path; with no cover, Glide is given null.
        Object resolvedPath = MediaManager.getInstance().resolvePath(cover);
        if (cover != null) {
            if (resolvedPath == null) {
                if (cover.getUri() != null) {
                    resolvedPath = cover.getUri();
                } else {
                    resolvedPath = cover.getPath();
                }
            }
            data = resolvedPath;
        }
        Glide.with(this.context)
                .load(data)
                .transform(new CenterCrop(),
                        new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.folder_cover_radius)))
                .into(folderViewHolder.cover);
        folderViewHolder.title.setText(mediaGroup.getName());
        folderViewHolder.itemView.setOnClickListener(new FolderClickListener(this, position, folderViewHolder));
        // The count is the size of the group's file list, so a folder holding 12 files shows "12".
        folderViewHolder.count.setText(String.valueOf(mediaGroup.getFiles().size()));
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(itemView);
    }
}
