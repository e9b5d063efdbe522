/*
 * Holds a single Room database, robin_database, for the process: the first getInstance call builds
 * it and later calls return the same one.
 */
package com.qualaro.robin.kotlin.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.dao.WidgetTimerDao
import app.entity.WidgetTimer

/** The app's Room database: the home page's widget timers. */
@Database(entities = [WidgetTimer::class], version = 1, exportSchema = false)
abstract class RobinDatabase : RoomDatabase() {
    abstract fun widgetTimer(): WidgetTimerDao

    companion object {
        @Volatile
        private var INSTANCE: RobinDatabase? = null

        fun getInstance(context: Context): RobinDatabase = synchronized(this) {
            // Building from the application context avoids holding an Activity; a version change
            // without a migration wipes and rebuilds the tables.
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, RobinDatabase::class.java, "robin_database")
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
        }
    }
}
