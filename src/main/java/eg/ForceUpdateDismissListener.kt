/*
 * Finishes the given activity when the forced-update dialog is dismissed.
 */
package eg

import android.app.Activity
import android.content.DialogInterface

/** Closes the activity once the forced-update popup goes away: the app cannot go on un-updated. */
class ForceUpdateDismissListener(private val activity: Activity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // finish is called only when the activity is not already finishing.
        if (!activity.isFinishing) activity.finish()
    }
}
