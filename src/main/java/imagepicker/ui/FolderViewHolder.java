/*
 * Caches the cover, name and count views of one inflated folder row, so FolderAdapter binds them
 * without repeated lookups.
 */
package imagepicker.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.youdao.homework_student.R;

final class FolderViewHolder extends RecyclerView.ViewHolder {
    public ImageView cover;
    public TextView count;
    public TextView title;

    /**
     * All three ids must exist in the row layout, or the matching field is left null.
     */
    public FolderViewHolder(@NonNull View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.folder_cover);
        title = itemView.findViewById(R.id.folder_name);
        count = itemView.findViewById(R.id.folder_count);
    }
}
