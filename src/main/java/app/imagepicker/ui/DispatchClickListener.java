/*
 * Routes a click to one of two static handlers, chosen by the integer type fixed at construction,
 * and passes the stored target cast to the screen class that handler expects.
 */
package app.imagepicker.ui;

import android.view.View;

import com.youdao.homework_student.imagepicker.view.ImagePickFragment;
import com.youdao.homework_student.imagepicker.view.ImagePreviewActivity;

public final class DispatchClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public DispatchClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Type 0 sends the target to ImagePickFragment.loadSelectedPhotos. Any other value casts
        // the target to ImagePreviewActivity, so a target of the wrong class throws
        // ClassCastException on click.
        switch (this.type) {
            case 0:
                ImagePickFragment.loadSelectedPhotos((ImagePickFragment) this.target);
                return;
            default:
                ImagePreviewActivity.toggleSelection((ImagePreviewActivity) this.target);
                return;
        }
    }
}
