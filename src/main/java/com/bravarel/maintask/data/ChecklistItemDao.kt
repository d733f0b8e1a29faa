package com.bravarel.maintask.data

import androidx.room.Dao
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * An abstract class rather than an interface lets replaceForTask have a body next to the generated
 * queries.
 */
@Dao
abstract class ChecklistItemDao {

    /** All items, ordered for display. */
    @Query("SELECT * FROM checklist_items ORDER BY taskId ASC, position ASC, id ASC")
    abstract fun getAllFlow(): Flow<List<ChecklistItem>>

    /**
     * Same ordering as getAllFlow, for one-shot reads.
     */
    @Query("SELECT * FROM checklist_items ORDER BY taskId ASC, position ASC, id ASC")
    abstract suspend fun getAll(): List<ChecklistItem>

    @Query("SELECT * FROM checklist_items WHERE taskId = :taskId ORDER BY position ASC, id ASC")
    abstract fun getForTask(taskId: Int): Flow<List<ChecklistItem>>

    @Query("SELECT * FROM checklist_items WHERE taskId = :taskId ORDER BY position ASC, id ASC")
    abstract suspend fun getForTaskOnce(taskId: Int): List<ChecklistItem>

    @androidx.room.Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(item: ChecklistItem)

    /** Bulk insert. */
    @androidx.room.Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(items: List<ChecklistItem>)

    @Query("DELETE FROM checklist_items WHERE taskId = :taskId")
    abstract suspend fun deleteForTask(taskId: Int)

    @Query("DELETE FROM checklist_items")
    abstract suspend fun deleteAll()

    /**
     * An unknown id updates no rows.
     */
    @Query("UPDATE checklist_items SET isChecked = :checked WHERE id = :id")
    abstract suspend fun setChecked(id: Int, checked: Boolean)

    /** Fetch the taskIds that have at least one item. */
    @Query("SELECT DISTINCT taskId FROM checklist_items")
    abstract fun getTaskIdsWithItems(): Flow<List<Int>>

    /**
     * Replace a task's checklist with [items]: wipe old rows, insert new ones, in one transaction.
     */
    @androidx.room.Transaction
    open suspend fun replaceForTask(taskId: Int, items: List<ChecklistItem>) {
        // Old rows are deleted first, so items left out of [items] are gone, and an empty list
        // clears the task's checklist.
        deleteForTask(taskId)
        // Re-id minted items so callers can pass either real or temp ids.
        val rebased = items.mapIndexed { i, it ->
            it.copy(id = 0, taskId = taskId, position = i)
        }
        // id 0 lets Room assign fresh ids, and positions become 0..n-1 in list order, so three
        // items get 0, 1 and 2.
        insertAll(rebased)
    }

    /** Bulk-uncheck all items for a task. */
    @Query("UPDATE checklist_items SET isChecked = 0 WHERE taskId = :taskId")
    abstract suspend fun uncheckAllForTask(taskId: Int)

    /** Bulk-check items by id. */
    @Query("UPDATE checklist_items SET isChecked = 1 WHERE id IN (:ids)")
    abstract suspend fun checkAll(ids: List<Int>)

    /** Highest position among a task's items, or -1 when it has none. */
    @Query("SELECT COALESCE(MAX(position), -1) FROM checklist_items WHERE taskId = :taskId")
    abstract suspend fun maxPosition(taskId: Int): Int
}
