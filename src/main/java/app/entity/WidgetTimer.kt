package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The timer of a store's scheduled home page widget: the widget's name and type and the time it counts to. */
@Entity(tableName = "widget_timers")
data class WidgetTimer(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val appId: String,
    val timerId: String,
    val name: String,
    val type: String,
    val value: String
)
