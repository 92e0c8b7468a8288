/*
 * Forwards a click on a row's check area to SelectableViewHolder.toggleCheck for the holder it was
 * built with.
 */
package imagepicker.ui;

import android.view.View;

public final class CheckClickListener implements View.OnClickListener {

    public final SelectableViewHolder holder;

    public CheckClickListener(SelectableViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        SelectableViewHolder.toggleCheck(this.holder);
    }
}
