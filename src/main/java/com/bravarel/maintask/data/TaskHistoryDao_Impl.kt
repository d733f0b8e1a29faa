/*
 * Implements TaskHistoryDao on Room's SQLiteConnection. Inserts go through one adapter, deletes go
 * through the shared executeWrite helper, and the two full reads share readHistory. getAllFlow and
 * getTaskIdsDoneSince run again after any write to task_history. Reads are read-only without a
 * transaction, and writes run in one.
 */
package com.bravarel.maintask.`data`

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

class TaskHistoryDao_Impl(
  __db: RoomDatabase,
) : TaskHistoryDao {
  private val __db: RoomDatabase = __db

  /**
   * nullif makes id 0 NULL so SQLite assigns an id, and OR ABORT makes a duplicate non-zero id
   * fail.
   */
  private val __insertAdapterOfTaskHistory: EntityInsertAdapter<TaskHistory> = object : EntityInsertAdapter<TaskHistory>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `task_history` (`id`,`taskId`,`doneAt`) VALUES (nullif(?, 0),?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: TaskHistory) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindLong(2, entity.taskId.toLong())
      statement.bindLong(3, entity.doneAt)
    }
  }

  public override suspend fun insert(history: TaskHistory): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTaskHistory.insert(_connection, history)
  }

  public override suspend fun insertAll(history: List<TaskHistory>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTaskHistory.insert(_connection, history)
  }

  public override suspend fun countForTaskSince(taskId: Int, since: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM task_history WHERE taskId = ? AND doneAt >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, taskId.toLong())
        _stmt.bindLong(2, since)
        // COUNT(*) returns a row even when nothing matches, so the count is 0 then.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun trimForTask(taskId: Int, keep: Int) {
    // taskId appears twice in the SQL, so it is bound twice. Example: rows with doneAt 10, 20, 30
    // and 40 and keep 2 leave 30 and 40. keep 0 empties the subquery and deletes all of the task's
    // rows.
    val _sql: String = "DELETE FROM task_history WHERE taskId = ? AND id NOT IN (SELECT id FROM task_history WHERE taskId = ? ORDER BY doneAt DESC, id DESC LIMIT ?)"
    executeWrite(__db, _sql, taskId.toLong(), taskId.toLong(), keep.toLong())
  }

  public override suspend fun deleteLatestForTask(taskId: Int) {
    val _sql: String = "DELETE FROM task_history WHERE id = (SELECT id FROM task_history WHERE taskId = ? ORDER BY doneAt DESC, id DESC LIMIT 1)"
    executeWrite(__db, _sql, taskId.toLong())
  }

  public override suspend fun deleteForTask(taskId: Int) {
    executeWrite(__db, "DELETE FROM task_history WHERE taskId = ?", taskId.toLong())
  }

  public override suspend fun getAll(): List<TaskHistory> {
    val _sql: String = "SELECT * FROM task_history ORDER BY doneAt ASC, id ASC"
    return performSuspending(__db, true, false) { _connection -> readHistory(_connection, _sql) }
  }

  public override fun getAllFlow(): Flow<List<TaskHistory>> {
    val _sql: String = "SELECT * FROM task_history ORDER BY doneAt ASC, id ASC"
    return createFlow(__db, false, arrayOf("task_history")) { _connection -> readHistory(_connection, _sql) }
  }

  public override fun getTaskIdsDoneSince(since: Long): Flow<List<Int>> {
    val _sql: String = "SELECT DISTINCT taskId FROM task_history WHERE doneAt >= ?"
    return createFlow(__db, false, arrayOf("task_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A row whose doneAt equals since counts, and DISTINCT lists a task once however often it
        // was done.
        _stmt.bindLong(1, since)
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) _result.add(_stmt.getLong(0).toInt())
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readHistory(_connection: SQLiteConnection, _sql: String): List<TaskHistory> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Column indexes are found by name, so a missing column throws before any row is read.
      val _id: Int = getColumnIndexOrThrow(_stmt, "id")
      val _taskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _doneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
      val _result: MutableList<TaskHistory> = mutableListOf()
      while (_stmt.step()) {
        // Values are passed by position as id, taskId, doneAt, so this depends on TaskHistory's
        // constructor keeping that order.
        _result.add(TaskHistory(_stmt.getLong(_id).toInt(), _stmt.getLong(_taskId).toInt(), _stmt.getLong(_doneAt)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty, because no column needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
