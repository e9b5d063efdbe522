/*
 * Runs the launch-time housekeeping steps one after another. Each step is wrapped so that an
 * exception is logged and the next step still runs.
 */
package oa

import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.utility.AppUtils

/**
 * Work done once the store's configuration is in and its locale applied, just before the first
 * screen opens. Each task is independent: one that fails is reported and the others still run.
 */
object StartupTasks {

    /**
     * Call once the store configuration has been applied, since the tasks rely on the app being
     * set up.
     */
    fun run() {
        // Banner positions are counted per session, so each launch starts from empty lists.
        runSafely { AppUtils.resetLowCodeLists() }
        // Keeps the time of the first launch; later launches leave it as it is.
        runSafely { AppUtils.saveEpochTimeIfMissing(MyApplicationKt.getApplicationInstance()) }
    }

    /**
     * Only Exception is caught. An Error still propagates and stops the remaining tasks.
     */
    private fun runSafely(task: () -> Unit) {
        try {
            task()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }
}
