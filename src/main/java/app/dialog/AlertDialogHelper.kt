/*
 * Shows a non-cancelable alert whose only way out is OK. The action is read when OK is pressed,
 * not when the dialog is shown, so setOnButtonClick works whether it is called before or after
 * show.
 */
package app.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.qualaro.robin.R

/** An alert with a title, a message and an OK button whose action is set after [show]. */
class AlertDialogHelper {

    private var onButtonClick: (() -> Unit)? = null

    fun show(activity: Activity, title: String, message: String) {
        // A finishing activity gets no dialog, and the action then never runs.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity, R.style.customAlert)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.alert_positive_ok) { dialog, _ ->
                dialog.dismiss()
                // Runs after the dialog is dismissed; nothing runs if no action was set.
                onButtonClick?.invoke()
            }
            .show()
    }

    fun setOnButtonClick(action: () -> Unit) {
        onButtonClick = action
    }
}
