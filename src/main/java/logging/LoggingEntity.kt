package logging

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A logging event kept until it is sent: its JSON body, in the order stored. */
@Entity(tableName = "logging_events")
data class LoggingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val event: String
)
