/*
 * Shows non-cancellable AlertDialogs in the customAlert style: a plain message with OK, or a
 * forced update with an Update button. One action callback serves both. Only the dialog shown last
 * is kept, which is the one setDismissListener acts on.
 */
package og

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.qualaro.robin.R

/**
 * A message popup that cannot be cancelled: store notices (maintenance, launching soon) and the
 * forced update.
 */
class PopupDialog {

    interface ActionCallback {
        fun onAction()
        fun onCancel()
    }

    /**
     * Replaced by each show call, so an earlier dialog is no longer reachable from here.
     */
    private var dialog: AlertDialog? = null
    /**
     * Read when a button is clicked, so it may be set before or after show.
     */
    private var actionCallback: ActionCallback? = null

    /** Shows [message] under [title] (none when empty) with OK; OK also closes [activity] when [finishOnOk]. */
    fun show(activity: Activity, title: String, message: String, finishOnOk: Boolean) {
        // A finishing activity gets no dialog, and the stored dialog is left as it was.
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity, R.style.customAlert)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.alert_positive_ok) { _, _ ->
                actionCallback?.onAction()
                // The activity finishes after the callback has run, so the callback still sees a
                // live activity.
                if (finishOnOk) activity.finish()
            }
        // An empty title leaves the dialog with no title area.
        if (title.isNotEmpty()) builder.setTitle(title)
        // builder.show creates and displays the dialog and returns it.
        dialog = builder.show()
    }

    /** Shows the forced update: Update calls the action callback; the dialog stays until then. */
    fun showForcedUpdate(activity: Activity, title: String, message: String) {
        if (activity.isFinishing) return
        // There is no dismiss path on the button, so the dialog stays until the action closes the
        // activity or the dialog.
        dialog = AlertDialog.Builder(activity, R.style.customAlert)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.popup_update_button) { _, _ -> actionCallback?.onAction() }
            .show()
    }

    fun setActionCallback(callback: ActionCallback) {
        actionCallback = callback
    }

    /** Sets the listener of the dialog shown last. */
    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        // Has no effect before any dialog has been shown.
        dialog?.setOnDismissListener(listener)
    }
}
