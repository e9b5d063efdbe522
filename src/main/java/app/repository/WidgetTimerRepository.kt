/*
 * Stores widget timers through a DAO. widgetTimers exposes the DAO's LiveData of all rows, while
 * the write methods insert, replace or clear rows. saveWidgetTimer looks up rows by appId and
 * timerId, then either inserts a new row or updates the matching rows whose contents differ.
 * insertAll and saveWidgetTimer run on the calling thread, whereas deleteAll launches its work on
 * Dispatchers.IO and returns at once.
 */
package app.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import app.dao.WidgetTimerDao
import app.entity.WidgetTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetTimerRepository(private val widgetTimerDao: WidgetTimerDao) {

    /**
     * Obtained once when the repository is built, so all observers share this same LiveData.
     */
    val widgetTimers: LiveData<List<WidgetTimer>> = widgetTimerDao.getAll()

    @WorkerThread
    fun deleteAll() {
        // The delete runs in a new scope whose Job is discarded. It may finish after this method
        // returns, and the caller can neither await it nor cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            widgetTimerDao.deleteAll()
        }
    }

    @WorkerThread
    fun insertAll(widgetTimerList: List<WidgetTimer>) {        widgetTimerDao.insertAll(widgetTimerList)
    }

    @WorkerThread
    fun saveWidgetTimer(widgetTimer: WidgetTimer) {
        val timers = widgetTimerDao.find(widgetTimer.appId, widgetTimer.timerId)
        if (timers.isNotEmpty()) {
            // Saved
            for (timer in timers) {
                // Any difference in name, type or value triggers an update. When several rows
                // match, the same update runs once for each differing row.
                if (!(timer.name == widgetTimer.name &&
                                timer.type == widgetTimer.type &&
                                timer.value == widgetTimer.value)) {
                    // Overwrite the entry with new contents
                    widgetTimerDao.update(
                        name = widgetTimer.name,
                        type = widgetTimer.type,
                        value = widgetTimer.value,
                        appId = widgetTimer.appId,
                        timerId = widgetTimer.timerId
                    )
                }
            }
        } else {
            // Not saved
            widgetTimerDao.insert(widgetTimer)
        }
    }
}
