/*
 * Routes a tap on a photo row to PhotoAdapter.onPhotoClick, which opens the preview only for
 * selectable rows with a valid position.
 */
package imagepicker.ui;

import android.view.View;

public final class PhotoItemClickListener implements View.OnClickListener {

    public final PhotoAdapter adapter;
    public final PhotoViewHolder holder;

    public PhotoItemClickListener(PhotoAdapter adapter, PhotoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        PhotoAdapter.onPhotoClick(adapter, holder);
    }
}
