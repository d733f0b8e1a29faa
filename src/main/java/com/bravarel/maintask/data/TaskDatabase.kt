/*
 * Declares the Room database over tasks, their history and checklist items, and hands out one
 * shared instance through getInstance using double-checked locking.
 */
package com.bravarel.maintask.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The app's Room database; TaskDatabase_Impl is its hand-written implementation. */
@Database(entities = [Task::class, TaskHistory::class, ChecklistItem::class], version = 14, exportSchema = false)
abstract class TaskDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
    abstract fun taskHistoryDao(): TaskHistoryDao
    abstract fun checklistItemDao(): ChecklistItemDao

    companion object {
        @Volatile
        private var instance: TaskDatabase? = null

        /** One instance per process, opened on first use. */
        fun getInstance(context: Context): TaskDatabase =
            instance ?: synchronized(this) {
                // The check is repeated under the lock, so two threads that both pass the first
                // null check still build only one database. applicationContext keeps no Activity
                // alive.
                instance ?: Room.databaseBuilder(context.applicationContext, TaskDatabase::class.java, "maintask.db")
                    .build().also { instance = it }
            }
    }
}
