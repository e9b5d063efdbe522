/*
 * Room access to the queued logging events, which are appended one at a time.
 */
package logging

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LoggingDao {
    @Insert
    fun insert(event: LoggingEntity)

    @Query("SELECT * FROM logging_events ORDER BY id")
    fun getAll(): List<LoggingEntity>
}
