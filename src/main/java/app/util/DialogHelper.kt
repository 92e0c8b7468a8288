/*
 * Inflates the loading layout into an AlertDialog the user cannot cancel, shows it, and returns it
 * so the caller is the one who dismisses it.
 */
@file:JvmName("DialogHelper")

package app.util

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.youdao.homework_student.R

fun showNonCancelableDialog(context: Context): AlertDialog {
    val root = LayoutInflater.from(context)
        .inflate(R.layout.network_connect_loading_new, null)
    val dialog = AlertDialog.Builder(context, R.style.alert_dialog_theme)
        .setCancelable(false)
        .setView(root)
        .create()
    dialog.show()
    return dialog
}
