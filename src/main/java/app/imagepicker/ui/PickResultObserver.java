package app.imagepicker.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.youdao.homework_student.imagepicker.view.ImagePickFragment;

import java.util.List;

import app.imagepicker.cache.MediaManager;

/**
 * Handles the resolved selection list. The dialog is dismissed on both outcomes.
 */
public final class PickResultObserver implements Observer {
    public final ImagePickFragment picker;
    public final AlertDialog dialog;
    public final MediaManager selector;
    public final Context context;

    public PickResultObserver(ImagePickFragment imagePickFragment, AlertDialog alertDialog, MediaManager mediaManager, Context context) {
        this.picker = imagePickFragment;
        this.dialog = alertDialog;
        this.selector = mediaManager;
        this.context = context;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        List list = (List) obj;
        ImagePickFragment imagePickFragment = this.picker;
        this.dialog.dismiss();
        int size = this.selector.size();
        // A null list, or a size different from the selected count, means some picked items could
        // not be read. The user is told and the picker stays open with a refreshed UI, so no
        // partial result is returned.
        if (list == null || list.size() != size) {
            Toast.makeText(this.context, "部分照片已失去访问权限，请重新选择", Toast.LENGTH_SHORT).show();
            imagePickFragment.refreshUi();
            return;
        }
        imagePickFragment.getActivity().setResult(Activity.RESULT_OK);
        imagePickFragment.getActivity().finish();
    }
}
