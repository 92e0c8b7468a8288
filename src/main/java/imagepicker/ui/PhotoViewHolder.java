/*
 * Holder for the photo row layout; all of its selection behavior comes from SelectableViewHolder.
 */
package imagepicker.ui;

import android.view.View;

import androidx.annotation.NonNull;

public final class PhotoViewHolder extends SelectableViewHolder {
    public PhotoViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
