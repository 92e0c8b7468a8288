package imagepicker.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Handles a click on one folder row, at the holder's current position, as rows can move without
 * being bound again. Each bind installs a fresh listener.
 */
public final class FolderClickListener implements View.OnClickListener {

    public final FolderAdapter adapter;
    public final int position;
    public final FolderViewHolder holder;

    public FolderClickListener(FolderAdapter adapter, int position, FolderViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int position = this.holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) FolderAdapter.onItemClick(this.adapter, position, this.holder);
    }
}
