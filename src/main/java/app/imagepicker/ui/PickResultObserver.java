/*
 * Checks, from within ImagePickFragment, the media files resolved for the selection once the
 * dialog is dismissed. If the list is null or its size differs from the selector's count, it shows
 * a toast about lost photo access and refreshes the fragment. Otherwise it sets RESULT_OK on the
 * host activity and finishes it.
 */
package app.imagepicker.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.youdao.homework_student.imagepicker.media.MediaFile;
import com.youdao.homework_student.imagepicker.view.ImagePickFragment;

import java.util.List;

import app.imagepicker.cache.MediaManager;

public final class PickResultObserver implements Observer<List<MediaFile>> {
    public final ImagePickFragment picker;
    public final AlertDialog dialog;
    public final MediaManager selector;
    public final Context context;

    public PickResultObserver(ImagePickFragment picker, AlertDialog dialog, MediaManager selector, Context context) {
        this.picker = picker;
        this.dialog = dialog;
        this.selector = selector;
        this.context = context;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(List<MediaFile> list) {
        this.dialog.dismiss();
        int size = this.selector.size();
        if (list == null || list.size() != size) {
            Toast.makeText(this.context, "部分照片已失去访问权限，请重新选择", Toast.LENGTH_SHORT).show();
            this.picker.refreshUi();
            return;
        }
        // getActivity() is null once the fragment is detached, so this path needs the fragment to
        // still be attached when the result arrives.
        this.picker.getActivity().setResult(Activity.RESULT_OK);
        this.picker.getActivity().finish();
    }
}
