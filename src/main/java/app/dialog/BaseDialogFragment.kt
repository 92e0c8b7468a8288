/*
 * Turns a subclass-supplied layout into a dialog styled dialog_full_screen: onCreateDialog
 * inflates the layout, passes the root view to bindViews and lets outside taps cancel the dialog,
 * and onResume then sizes the window to the subclass's width and height.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.youdao.homework_student.R
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * 公共对话框样式
 */
abstract class BaseDialogFragment : DialogFragment() {
    protected abstract fun getDialogHeight(): Int
    protected abstract fun getDialogWidth(): Int

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    protected abstract fun bindViews(context: Context, rootView: View)

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no attached context, the default dialog is returned, and neither the layout nor
        // bindViews is used.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        val rootView = LayoutInflater.from(context).inflate(getLayoutResId(), null)
        bindViews(context, rootView)

        val dialog = Dialog(context, R.style.dialog_full_screen)
        dialog.setContentView(rootView)
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    final override fun onResume() {
        // Runs on every resume, after onCreateDialog has already built the dialog.
        dialog?.window?.setLayout(getDialogWidth(), getDialogHeight())
        super.onResume()
    }
}
