/*
 * Pairs a photo holder with its adapter; SelectableViewHolder.toggleCheck reads both fields to
 * call PhotoAdapter.toggleSelection.
 */
package imagepicker.ui;

public final class PhotoCheckListener implements SelectableViewHolder.CheckListener {

    public final PhotoAdapter adapter;
    public final PhotoViewHolder holder;

    public PhotoCheckListener(PhotoAdapter adapter, PhotoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
