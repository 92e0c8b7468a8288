package imagepicker.ui;

import android.view.View;

/**
 * Handles a click on one folder row. The position is the one captured at bind time, and each bind
 * installs a fresh listener.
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
        FolderAdapter.onItemClick(this.adapter, this.position, this.holder);
    }
}
