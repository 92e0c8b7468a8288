package imagepicker.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the cover, title and count views of one folder row, looked up once when the row is
 * inflated.
 */
final class FolderViewHolder extends RecyclerView.ViewHolder {
    public ImageView cover;
    public TextView count;
    public TextView title;

    public FolderViewHolder(@NonNull View itemView) {
        super(itemView);
        cover = (ImageView) itemView.findViewById(2131231106);
        title = (TextView) itemView.findViewById(2131231108);
        count = (TextView) itemView.findViewById(2131231107);
    }
}
