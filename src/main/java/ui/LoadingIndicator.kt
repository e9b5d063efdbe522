/*
 * Keeps at most one uncancelable progress dialog for the whole process in a single field, and does
 * all showing and dismissing on the main looper. Both calls only post work and return at once.
 * Because posts run in call order, a show followed by a dismiss leaves nothing on screen.
 */
package ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.qualaro.robin.R

/**
 * The blocking loading indicator a screen shows while a cart or product request runs: a progress
 * dialog that the user cannot cancel, so only dismiss() closes it. It is separate from the
 * progress loader of AppUtils (AppUtils.helpers.dismissAlertDialog).
 */
object LoadingIndicator {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read and written only inside posted blocks, so only on the main thread. It keeps the
     * activity's dialog until dismiss clears it.
     */
    private var dialog: AlertDialog? = null

    /** Shows the indicator over [activity], unless one is already showing. */
    @JvmStatic
    fun show(activity: Activity) {
        mainHandler.post {
            try {
                // A second show while a dialog is visible does nothing, and a finishing activity
                // gets no dialog.
                if (dialog?.isShowing == true || activity.isFinishing) return@post
                // Inflated with no parent; the dialog gives the view its place.
                val view = activity.layoutInflater.inflate(R.layout.layout_progress_loader, null, false)
                dialog = AlertDialog.Builder(activity, R.style.MyDialogTheme)
                    .setView(view)
                    .setCancelable(false)
                    .show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dismisses the indicator when one is showing. Callable from any thread: the background tasks
     * of QualaroApi call it when their request is done, and the dialog is closed on the main thread.
     */
    @JvmStatic
    fun dismiss() {
        mainHandler.post {
            try {
                // A dialog that is no longer showing is simply dropped.
                dialog?.takeIf { it.isShowing }?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Cleared in finally, so even when dismiss throws, the next show builds a fresh
                // dialog.
                dialog = null
            }
        }
    }
}
