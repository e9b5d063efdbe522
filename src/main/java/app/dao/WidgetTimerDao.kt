/*
 * Room DAO for the widget_timers table, where rows are looked up and updated by appId and timerId
 * together.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.entity.WidgetTimer

@Dao
interface WidgetTimerDao {
    /**
     * An observable list of every row, ordered by id, which Room refreshes when the table changes.
     */
    @Query("SELECT * FROM widget_timers ORDER BY id")
    fun getAll(): LiveData<List<WidgetTimer>>

    /**
     * Returns a list, empty when no row matches both keys.
     */
    @Query("SELECT * FROM widget_timers WHERE appId = :appId AND timerId = :timerId")
    fun find(appId: String, timerId: String): List<WidgetTimer>

    @Insert
    fun insert(widgetTimer: WidgetTimer)

    @Insert
    fun insertAll(widgetTimers: List<WidgetTimer>)

    /**
     * Changes matching rows only; with no match nothing happens and no row is added.
     */
    @Query("UPDATE widget_timers SET name = :name, type = :type, value = :value WHERE appId = :appId AND timerId = :timerId")
    fun update(name: String, type: String, value: String, appId: String, timerId: String)

    /**
     * Removes the timers of every app.
     */
    @Query("DELETE FROM widget_timers")
    fun deleteAll()
}
