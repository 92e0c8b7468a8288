/*
 * Forwards every click on its view to ImagePickFragment.openPreview, passing the fragment given at
 * construction.
 */
package app.imagepicker.ui;

import android.view.View;

import com.youdao.homework_student.imagepicker.view.ImagePickFragment;

public final class PickerClickListener implements View.OnClickListener {
    public final ImagePickFragment picker;

    public PickerClickListener(ImagePickFragment picker) {
        this.picker = picker;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImagePickFragment.openPreview(this.picker);
    }
}
