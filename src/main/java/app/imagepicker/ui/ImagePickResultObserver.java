/*
 * Handles the media files resolved for the current selection when an activity finishes picking. It
 * dismisses the progress dialog, then compares the resolved count with the selector's size. A null
 * list or a different count shows a toast saying some photos lost access and asking the user to
 * choose again, then refreshes the pick fragment. Otherwise the activity returns RESULT_OK and
 * closes.
 */
package app.imagepicker.ui;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.youdao.homework_student.imagepicker.media.MediaFile;
import com.youdao.homework_student.imagepicker.view.ImagePickActivity;
import com.youdao.homework_student.imagepicker.view.ImagePickFragment;

import java.util.List;

import app.imagepicker.cache.MediaManager;

public final class ImagePickResultObserver implements Observer<List<MediaFile>> {
    public final ImagePickActivity activity;
    public final AlertDialog dialog;
    public final MediaManager selector;

    public ImagePickResultObserver(ImagePickActivity activity, AlertDialog dialog, MediaManager selector) {
        this.activity = activity;
        this.dialog = dialog;
        this.selector = selector;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(List<MediaFile> list) {
        this.dialog.dismiss();
        int size = this.selector.size();
        // Only the counts are compared. For example, three selected and two resolved takes this
        // branch. A list of equal size with other files still passes.
        if (list == null || list.size() != size) {
            Toast.makeText(this.activity, "部分照片已失去访问权限，请重新选择", Toast.LENGTH_SHORT).show();
            // The fragment is found by a tag equal to its simple class name. If nothing was added
            // under that tag, the toast is the only feedback.
            ImagePickFragment fragment = (ImagePickFragment) this.activity.getSupportFragmentManager().findFragmentByTag(ImagePickFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.refreshUi();
            }
            return;
        }
        // The activity then closes with the full selection.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
