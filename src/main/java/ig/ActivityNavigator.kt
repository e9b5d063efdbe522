/*
 * Restarts a live activity in place through recreate.
 */
package ig

import android.app.Activity

object ActivityNavigator {

    /**
     * Restarts [activity] so it shows the signed-in state. An activity that is already finishing
     * (it has handed over to the next screen) is left alone.
     */
    fun restart(activity: Activity) {
        // An activity that is finishing or destroyed is never recreated.
        if (activity.isFinishing || activity.isDestroyed) return
        activity.recreate()
    }
}
