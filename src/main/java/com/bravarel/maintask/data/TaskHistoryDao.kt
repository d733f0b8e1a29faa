/*
 * Declares the Room queries over task_history, the rows that record when a task was done. Rows are
 * added, counted, trimmed per task and read oldest first.
 */
package com.bravarel.maintask.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskHistoryDao {
    @Insert
    suspend fun insert(history: TaskHistory)

    @Insert
    suspend fun insertAll(history: List<TaskHistory>)

    /**
     * A row whose doneAt equals since is counted.
     */
    @Query("SELECT COUNT(*) FROM task_history WHERE taskId = :taskId AND doneAt >= :since")
    suspend fun countForTaskSince(taskId: Int, since: Long): Int

    /** Keeps the [keep] most recent rows of a task. */
    @Query("DELETE FROM task_history WHERE taskId = :taskId AND id NOT IN (SELECT id FROM task_history WHERE taskId = :taskId ORDER BY doneAt DESC, id DESC LIMIT :keep)")
    suspend fun trimForTask(taskId: Int, keep: Int)

    /**
     * Deletes only the task's single newest row, and ties on doneAt go to the larger id. With no
     * rows the subquery is NULL and nothing is deleted.
     */
    @Query("DELETE FROM task_history WHERE id = (SELECT id FROM task_history WHERE taskId = :taskId ORDER BY doneAt DESC, id DESC LIMIT 1)")
    suspend fun deleteLatestForTask(taskId: Int)

    @Query("DELETE FROM task_history WHERE taskId = :taskId")
    suspend fun deleteForTask(taskId: Int)

    @Query("SELECT * FROM task_history ORDER BY doneAt ASC, id ASC")
    suspend fun getAll(): List<TaskHistory>

    @Query("SELECT * FROM task_history ORDER BY doneAt ASC, id ASC")
    fun getAllFlow(): Flow<List<TaskHistory>>

    @Query("SELECT DISTINCT taskId FROM task_history WHERE doneAt >= :since")
    fun getTaskIdsDoneSince(since: Long): Flow<List<Int>>
}
