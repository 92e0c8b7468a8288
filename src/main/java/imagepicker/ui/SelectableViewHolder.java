/*
 * Holds one selectable thumbnail row: its image, index badge, dimming mask, and two flags,
 * selected and selectable. A click on the check area flips the selected flag through toggleCheck,
 * which hands off to PhotoAdapter.toggleSelection. The adapter's bind then sets both flags again
 * from the shared selection.
 */
package imagepicker.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.youdao.homework_student.R;

class SelectableViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView indexBadge;
    private View checkArea;
    private View mask;
    private CheckListener listener;
    private boolean selected = false;
    private boolean selectable = true;

    public SelectableViewHolder(@NonNull View itemView) {
        super(itemView);
        this.checkArea = itemView.findViewById(R.id.photo_check_area);
        this.thumbnail = itemView.findViewById(R.id.photo_thumbnail);
        this.mask = itemView.findViewById(R.id.photo_mask);
        this.indexBadge = itemView.findViewById(R.id.photo_index);
        this.checkArea.setOnClickListener(new CheckClickListener(this));
    }

    public static void toggleCheck(SelectableViewHolder holder) {
        // Unselectable rows ignore checks. The flag is flipped before the hand-off, and
        // toggleSelection may set it back when the cap refuses the file.
        if (!holder.selectable) return;
        holder.selected = !holder.selected;
        if (holder.listener != null) {
            // setListener accepts only PhotoCheckListener, so this cast holds for every listener
            // set through it.
            PhotoCheckListener checkListener = (PhotoCheckListener) holder.listener;
            PhotoAdapter.toggleSelection(
                    checkListener.adapter,
                    checkListener.holder,
                    holder.selected);
        }
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    final void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Only a row that is both unselected and unselectable is masked. Since setSelected leaves
        // the mask alone, set selected before calling this.
        if (!this.selected && !selectable) {
            this.mask.setVisibility(View.VISIBLE);
        } else {
            this.mask.setVisibility(View.GONE);
        }
    }

    final void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            // Only the badge background changes here; the adapter sets the badge text.
            indexBadge.setBackground(this.thumbnail.getResources().getDrawable(R.drawable.badge_selected));
        } else {
            indexBadge.setBackground(this.thumbnail.getResources().getDrawable(R.drawable.badge_unselected));
        }
    }

    final void setListener(PhotoCheckListener listener) {
        this.listener = listener;
    }

    interface CheckListener {
    }
}
