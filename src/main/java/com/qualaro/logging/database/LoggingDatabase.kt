/*
 * Keeps one Room database per process, a single LoggingEntity table reached through LoggingDao,
 * stored on the "logging_database" file. Callers get it through getDatabase, which builds it on
 * the first call and returns the same object after that.
 */
package com.qualaro.logging.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import logging.LoggingDao
import logging.LoggingEntity

@Database(entities = [LoggingEntity::class], version = 1, exportSchema = false)
internal abstract class LoggingDatabase : RoomDatabase() {
    abstract fun eventDao(): LoggingDao

    companion object {
        @Volatile
        private var INSTANCE: LoggingDatabase? = null

        fun getDatabase(context: Context): LoggingDatabase {
            // Locking on the companion makes the null check and the build one step, so two threads
            // calling at once cannot each build a database. Volatile makes the stored instance
            // visible to other threads.
            return synchronized(this) {
                var instance = INSTANCE
                if (instance == null) {
                    // The application context is used so the cached database holds no Activity. A
                    // change of schema version wipes the stored rows instead of migrating them.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        LoggingDatabase::class.java,
                        "logging_database"
                    )
                   .fallbackToDestructiveMigration()
                        .build()

                    INSTANCE = instance
                }
                instance
            }
        }
    }
}
