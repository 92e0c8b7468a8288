/*
 * Shows a full-window message dialog whose title and description come from string resource ids in
 * the fragment arguments, which the instance() factory builds.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.youdao.homework_student.R

class MessageDialogFragment(currentMills: Int = initialFlags) : BaseDialogFragment() {

    companion object {
        const val initialFlags = 0

        /**
         * Only key_description is stored, so the dialog shows the default title chosen in
         * bindViews.
         */
        fun instance(descriptionRes: Int) = MessageDialogFragment(initialFlags).apply {
            arguments = Bundle().apply { putInt("key_description", descriptionRes) }
        }
    }

    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutResId(): Int = R.layout.dialog_message

    override fun bindViews(context: Context, rootView: View) {
        // getInt returns R.string.dialog_default_title when key_title is absent; with no arguments
        // at all, titleRes is null and the title keeps its laid-out text.
        val titleRes = arguments?.getInt("key_title", R.string.dialog_default_title)
        titleRes?.let { rootView.findViewById<TextView>(R.id.title).setText(it) }

        // Bundle.getInt returns 0 for an absent key, so arguments without key_description leave
        // the description as laid out.
        val description = arguments?.getInt("key_description")?.takeIf { it != 0 }
        description?.let { rootView.findViewById<TextView>(R.id.tv_description).setText(it) }
    }
}
