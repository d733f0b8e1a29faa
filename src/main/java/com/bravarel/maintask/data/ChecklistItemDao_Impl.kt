/*
 * Implements ChecklistItemDao by running SQL directly on Room's SQLiteConnection. All row reads go
 * through readItems, which binds Long arguments in order, maps columns by name and closes the
 * statement. The Flow variants wrap the same reads in createFlow on the checklist_items table, so
 * they run again after any write to that table. Single-statement writes go through the shared
 * executeWrite helper and inserts go through one insert adapter, while replaceForTask runs the
 * base class's body inside a transaction. Reads run read-only without a transaction, and writes
 * run in one.
 */
package com.bravarel.maintask.`data`

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

class ChecklistItemDao_Impl(
  __db: RoomDatabase,
) : ChecklistItemDao() {
  private val __db: RoomDatabase = __db

  /**
   * Used by both insert and insertAll. nullif turns an id of 0 into NULL so SQLite assigns a fresh
   * row id, and with OR REPLACE a non-zero id that already exists overwrites that row instead of
   * failing. Example: id 0 adds a new row, and id 5 replaces row 5.
   */
  private val __insertAdapterOfChecklistItem: EntityInsertAdapter<ChecklistItem> = object : EntityInsertAdapter<ChecklistItem>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `checklist_items` (`id`,`taskId`,`label`,`isChecked`,`position`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChecklistItem) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindLong(2, entity.taskId.toLong())
      statement.bindText(3, entity.label)
      // Booleans are stored as 1 or 0, and readItems reads any non-zero value back as true.
      statement.bindLong(4, if (entity.isChecked) 1L else 0L)
      statement.bindLong(5, entity.position.toLong())
    }
  }

  public override fun getAllFlow(): Flow<List<ChecklistItem>> {
    // The final id key keeps the order stable when two items of a task share a position.
    val _sql: String = "SELECT * FROM checklist_items ORDER BY taskId ASC, position ASC, id ASC"
    return createFlow(__db, false, arrayOf("checklist_items")) { _connection -> readItems(_connection, _sql) }
  }

  public override suspend fun getAll(): List<ChecklistItem> {
    val _sql: String = "SELECT * FROM checklist_items ORDER BY taskId ASC, position ASC, id ASC"
    return performSuspending(__db, true, false) { _connection -> readItems(_connection, _sql) }
  }

  public override fun getForTask(taskId: Int): Flow<List<ChecklistItem>> {
    val _sql: String = "SELECT * FROM checklist_items WHERE taskId = ? ORDER BY position ASC, id ASC"
    return createFlow(__db, false, arrayOf("checklist_items")) { _connection -> readItems(_connection, _sql, taskId.toLong()) }
  }

  public override suspend fun getForTaskOnce(taskId: Int): List<ChecklistItem> {
    val _sql: String = "SELECT * FROM checklist_items WHERE taskId = ? ORDER BY position ASC, id ASC"
    return performSuspending(__db, true, false) { _connection -> readItems(_connection, _sql, taskId.toLong()) }
  }

  public override suspend fun insert(item: ChecklistItem): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChecklistItem.insert(_connection, item)
  }

  public override suspend fun insertAll(items: List<ChecklistItem>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChecklistItem.insert(_connection, items)
  }

  /**
   * The base class's body runs in one transaction, so its statements commit together and a failure
   * part-way rolls all of them back.
   */
  public override suspend fun replaceForTask(taskId: Int, items: List<ChecklistItem>): Unit = performInTransactionSuspending(__db) {
    super.replaceForTask(taskId, items)
  }

  public override suspend fun deleteForTask(taskId: Int) {
    executeWrite(__db, "DELETE FROM checklist_items WHERE taskId = ?", taskId.toLong())
  }

  public override suspend fun deleteAll() {
    executeWrite(__db, "DELETE FROM checklist_items")
  }

  public override suspend fun setChecked(id: Int, checked: Boolean) {
    executeWrite(__db, "UPDATE checklist_items SET isChecked = ? WHERE id = ?", if (checked) 1L else 0L, id.toLong())
  }

  public override fun getTaskIdsWithItems(): Flow<List<Int>> {
    // DISTINCT gives each task id once however many items it has, and with no ORDER BY the order
    // of the ids is not fixed.
    val _sql: String = "SELECT DISTINCT taskId FROM checklist_items"
    return createFlow(__db, false, arrayOf("checklist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) _result.add(_stmt.getLong(0).toInt())
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun uncheckAllForTask(taskId: Int) {
    executeWrite(__db, "UPDATE checklist_items SET isChecked = 0 WHERE taskId = ?", taskId.toLong())
  }

  public override suspend fun checkAll(ids: List<Int>) {
    // One placeholder per id, as Room expands a list parameter.
    val _sql: String = "UPDATE checklist_items SET isChecked = 1 WHERE id IN (" + ids.joinToString(",") { "?" } + ")"
    // Each id fills one placeholder in list order. Example: ids [3, 7] give IN (?,?), bound to 3
    // and 7.
    executeWrite(__db, _sql, *ids.map { it.toLong() }.toLongArray())
  }

  public override suspend fun maxPosition(taskId: Int): Int {
    // MAX over no rows is NULL, so COALESCE makes the result -1 for a task with no items.
    val _sql: String = "SELECT COALESCE(MAX(position), -1) FROM checklist_items WHERE taskId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, taskId.toLong())
        if (_stmt.step()) _stmt.getLong(0).toInt() else -1
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readItems(_connection: SQLiteConnection, _sql: String, vararg args: Long): List<ChecklistItem> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Arguments bind to placeholders 1, 2, … in the order given, and the queries without a WHERE
      // pass none.
      args.forEachIndexed { i, value -> _stmt.bindLong(i + 1, value) }
      // Columns are found by name, so the column order of SELECT * does not matter, and a missing
      // column throws before any row is read.
      val _id: Int = getColumnIndexOrThrow(_stmt, "id")
      val _taskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _label: Int = getColumnIndexOrThrow(_stmt, "label")
      val _isChecked: Int = getColumnIndexOrThrow(_stmt, "isChecked")
      val _position: Int = getColumnIndexOrThrow(_stmt, "position")
      val _result: MutableList<ChecklistItem> = mutableListOf()
      while (_stmt.step()) {
        _result.add(ChecklistItem(
            id = _stmt.getLong(_id).toInt(),
            taskId = _stmt.getLong(_taskId).toInt(),
            label = _stmt.getText(_label),
            isChecked = _stmt.getLong(_isChecked) != 0L,
            position = _stmt.getLong(_position).toInt(),
        ))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
