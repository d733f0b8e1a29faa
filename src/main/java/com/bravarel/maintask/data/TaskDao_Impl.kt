/*
 * Implements TaskDao on Room's SQLiteConnection with three statement adapters. Insert and update
 * share bindTask, which binds the fifteen columns in table order; update then binds the id again
 * as the sixteenth argument for its WHERE clause, and delete binds only the id. Every read goes
 * through readTasks, which maps rows by column name and closes the statement. Writes run in a
 * transaction and reads run read-only, both through performSuspending.
 */
package com.bravarel.maintask.`data`

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
class TaskDao_Impl(
  __db: RoomDatabase,
) : TaskDao {
  private val __db: RoomDatabase = __db

  /**
   * nullif turns id 0 into NULL so SQLite picks a new row id, and any other id is inserted as
   * given. OR ABORT makes an id that already exists fail with a constraint error rather than
   * overwrite it, unlike the checklist insert.
   */
  private val __insertAdapterOfTask: EntityInsertAdapter<Task> = object : EntityInsertAdapter<Task>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `tasks` (`id`,`title`,`intervalDays`,`lastDoneAt`,`iconKey`,`snoozedUntil`,`note`,`recurrenceType`,`weekDays`,`monthDays`,`isDisabled`,`targetDate`,`notifyHour`,`notifyAdvance`,`attachmentFileName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Task) {
      bindTask(statement, entity)
    }
  }

  private val __deleteAdapterOfTask: EntityDeleteOrUpdateAdapter<Task> = object : EntityDeleteOrUpdateAdapter<Task>() {
    protected override fun createQuery(): String = "DELETE FROM `tasks` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Task) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  private val __updateAdapterOfTask: EntityDeleteOrUpdateAdapter<Task> = object : EntityDeleteOrUpdateAdapter<Task>() {
    // The SET list writes id to the same value as the WHERE id, so the row keeps its key. A task
    // whose id matches no row changes nothing and raises no error.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `tasks` SET `id` = ?,`title` = ?,`intervalDays` = ?,`lastDoneAt` = ?,`iconKey` = ?,`snoozedUntil` = ?,`note` = ?,`recurrenceType` = ?,`weekDays` = ?,`monthDays` = ?,`isDisabled` = ?,`targetDate` = ?,`notifyHour` = ?,`notifyAdvance` = ?,`attachmentFileName` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Task) {
      bindTask(statement, entity)
      // Index 16 is the WHERE placeholder, after the fifteen that bindTask binds.
      statement.bindLong(16, entity.id.toLong())
    }
  }

  /**
   * insertAndReturnId returns the new row's id, for example the id SQLite chose when task.id was
   * 0.
   */
  public override suspend fun insert(task: Task): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTask.insertAndReturnId(_connection, task)
  }

  public override suspend fun update(task: Task): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTask.handle(_connection, task)
  }

  public override suspend fun delete(task: Task): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTask.handle(_connection, task)
  }

  public override fun getAllTasks(): Flow<List<Task>> {
    val _sql: String = "SELECT * FROM tasks ORDER BY id ASC"
    // The Flow runs this query again whenever Room sees a write to the tasks table.
    return createFlow(__db, false, arrayOf("tasks")) { _connection ->
      readTasks(_connection.prepare(_sql))
    }
  }

  public override suspend fun getAllTasksOnce(): List<Task> {
    val _sql: String = "SELECT * FROM tasks ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      readTasks(_connection.prepare(_sql))
    }
  }

  public override suspend fun getById(id: Int): Task? {
    val _sql: String = "SELECT * FROM tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      _stmt.bindLong(1, id.toLong())
      // readTasks closes the statement, and firstOrNull gives null when no row has this id.
      readTasks(_stmt).firstOrNull()
    }
  }

  public companion object {
    /**
     * Empty, because every column is bound and read as a plain Long or text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** Binds the 15 columns in table order, starting at index 1. */
    private fun bindTask(statement: SQLiteStatement, entity: Task) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindLong(3, entity.intervalDays.toLong())
      statement.bindLong(4, entity.lastDoneAt)
      statement.bindText(5, entity.iconKey)
      statement.bindLong(6, entity.snoozedUntil)
      statement.bindText(7, entity.note)
      statement.bindText(8, entity.recurrenceType)
      statement.bindLong(9, entity.weekDays.toLong())
      statement.bindLong(10, entity.monthDays.toLong())
      // isDisabled is stored as 1 or 0, and readTasks reads any non-zero value as true.
      statement.bindLong(11, if (entity.isDisabled) 1L else 0L)
      statement.bindLong(12, entity.targetDate)
      statement.bindLong(13, entity.notifyHour.toLong())
      statement.bindText(14, entity.notifyAdvance)
      // attachmentFileName is the only nullable field bound here, so only it may bind NULL, and
      // readTasks checks isNull only for it.
      val _attachment: String? = entity.attachmentFileName
      if (_attachment == null) statement.bindNull(15) else statement.bindText(15, _attachment)
    }

    /** Reads every row of [_stmt] and closes it. */
    private fun readTasks(_stmt: SQLiteStatement): List<Task> {
      try {
        // Indexes are looked up by name, so the column order of SELECT * does not matter, and a
        // missing column throws.
        val _id: Int = getColumnIndexOrThrow(_stmt, "id")
        val _title: Int = getColumnIndexOrThrow(_stmt, "title")
        val _intervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _lastDoneAt: Int = getColumnIndexOrThrow(_stmt, "lastDoneAt")
        val _iconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _snoozedUntil: Int = getColumnIndexOrThrow(_stmt, "snoozedUntil")
        val _note: Int = getColumnIndexOrThrow(_stmt, "note")
        val _recurrenceType: Int = getColumnIndexOrThrow(_stmt, "recurrenceType")
        val _weekDays: Int = getColumnIndexOrThrow(_stmt, "weekDays")
        val _monthDays: Int = getColumnIndexOrThrow(_stmt, "monthDays")
        val _isDisabled: Int = getColumnIndexOrThrow(_stmt, "isDisabled")
        val _targetDate: Int = getColumnIndexOrThrow(_stmt, "targetDate")
        val _notifyHour: Int = getColumnIndexOrThrow(_stmt, "notifyHour")
        val _notifyAdvance: Int = getColumnIndexOrThrow(_stmt, "notifyAdvance")
        val _attachmentFileName: Int = getColumnIndexOrThrow(_stmt, "attachmentFileName")
        val _result: MutableList<Task> = mutableListOf()
        while (_stmt.step()) {
          _result.add(Task(
              id = _stmt.getLong(_id).toInt(),
              title = _stmt.getText(_title),
              intervalDays = _stmt.getLong(_intervalDays).toInt(),
              lastDoneAt = _stmt.getLong(_lastDoneAt),
              iconKey = _stmt.getText(_iconKey),
              snoozedUntil = _stmt.getLong(_snoozedUntil),
              note = _stmt.getText(_note),
              recurrenceType = _stmt.getText(_recurrenceType),
              weekDays = _stmt.getLong(_weekDays).toInt(),
              monthDays = _stmt.getLong(_monthDays).toInt(),
              isDisabled = _stmt.getLong(_isDisabled) != 0L,
              targetDate = _stmt.getLong(_targetDate),
              notifyHour = _stmt.getLong(_notifyHour).toInt(),
              notifyAdvance = _stmt.getText(_notifyAdvance),
              attachmentFileName = if (_stmt.isNull(_attachmentFileName)) null else _stmt.getText(_attachmentFileName),
          ))
        }
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
