/*
 * Connects Room's runtime to three tables, tasks, task_history and checklist_items, at schema
 * version 14. createOpenDelegate supplies the DDL for a new database and the drop statements for a
 * destructive rebuild. It also supplies a validation step that checks each table's expected shape
 * against what is on disk and stops at the first mismatch. createInvalidationTracker and
 * clearAllTables name the same three tables, so change tracking and clearing cover exactly what is
 * created. Each DAO accessor returns one instance, built lazily and bound to this database.
 */
package com.bravarel.maintask.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class TaskDatabase_Impl : TaskDatabase() {
  /**
   * Each DAO is built on first use and then reused. Kotlin's default synchronized lazy gives
   * concurrent first callers the same instance.
   */
  private val _taskDao: Lazy<TaskDao> = lazy {
    TaskDao_Impl(this)
  }

  private val _taskHistoryDao: Lazy<TaskHistoryDao> = lazy {
    TaskHistoryDao_Impl(this)
  }

  private val _checklistItemDao: Lazy<ChecklistItemDao> = lazy {
    ChecklistItemDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash is the one createAllTables writes into room_master_table, and Room reads it
    // back on later opens. Changing any table shape without changing both the version and this
    // hash makes opening fail.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(14,
        "0962c1bfe3afe6203c6fdff8eb95f31c", "a3921917106aca85955eed75a59b71d3") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column defaults let inserts that omit these columns succeed. notifyHour defaults to -1,
        // not 0. attachmentFileName is the only nullable column in tasks.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `intervalDays` INTEGER NOT NULL, `lastDoneAt` INTEGER NOT NULL, `iconKey` TEXT NOT NULL, `snoozedUntil` INTEGER NOT NULL DEFAULT 0, `note` TEXT NOT NULL DEFAULT '', `recurrenceType` TEXT NOT NULL DEFAULT 'DAYS', `weekDays` INTEGER NOT NULL DEFAULT 0, `monthDays` INTEGER NOT NULL DEFAULT 0, `isDisabled` INTEGER NOT NULL DEFAULT 0, `targetDate` INTEGER NOT NULL DEFAULT 0, `notifyHour` INTEGER NOT NULL DEFAULT -1, `notifyAdvance` TEXT NOT NULL DEFAULT '', `attachmentFileName` TEXT DEFAULT NULL)")
        // taskId has no FOREIGN KEY clause, so deleting a task leaves its history rows in place at
        // the database level. The same holds for checklist_items below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `task_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `doneAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `checklist_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `label` TEXT NOT NULL, `isChecked` INTEGER NOT NULL DEFAULT 0, `position` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single identity row, so running creation again
        // overwrites that row instead of adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0962c1bfe3afe6203c6fdff8eb95f31c')")
      }

      // Only the data tables are dropped. room_master_table survives, and its row is rewritten
      // when createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `task_history`")
        connection.execSQL("DROP TABLE IF EXISTS `checklist_items`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This runs on every open so the tracker is ready before any observer relies on change
        // notifications for the three tables.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, the expected TableInfo is built, the live table is read, and the
      // two are compared. The first mismatch returns failure with both descriptions, and success
      // is returned only after all three tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type, notNull, primary key position (1 marks id as the sole key
        // column), SQL default text and origin. A column that is not part of the key uses position
        // 0.
        _columnsTasks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsTasks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsTasks.put("intervalDays", TableInfo.Column("intervalDays", "INTEGER", true, 0, null, 1))
        _columnsTasks.put("lastDoneAt", TableInfo.Column("lastDoneAt", "INTEGER", true, 0, null, 1))
        _columnsTasks.put("iconKey", TableInfo.Column("iconKey", "TEXT", true, 0, null, 1))
        _columnsTasks.put("snoozedUntil", TableInfo.Column("snoozedUntil", "INTEGER", true, 0, "0", 1))
        // Defaults are compared as SQL text, so quoted values keep their quotes: note expects ''
        // and recurrenceType expects 'DAYS', matching the DDL.
        _columnsTasks.put("note", TableInfo.Column("note", "TEXT", true, 0, "''", 1))
        _columnsTasks.put("recurrenceType", TableInfo.Column("recurrenceType", "TEXT", true, 0, "'DAYS'", 1))
        _columnsTasks.put("weekDays", TableInfo.Column("weekDays", "INTEGER", true, 0, "0", 1))
        _columnsTasks.put("monthDays", TableInfo.Column("monthDays", "INTEGER", true, 0, "0", 1))
        _columnsTasks.put("isDisabled", TableInfo.Column("isDisabled", "INTEGER", true, 0, "0", 1))
        _columnsTasks.put("targetDate", TableInfo.Column("targetDate", "INTEGER", true, 0, "0", 1))
        _columnsTasks.put("notifyHour", TableInfo.Column("notifyHour", "INTEGER", true, 0, "-1", 1))
        _columnsTasks.put("notifyAdvance", TableInfo.Column("notifyAdvance", "TEXT", true, 0, "''", 1))
        // notNull false with default "NULL" mirrors `DEFAULT NULL` in the CREATE statement. Either
        // side differing fails validation.
        _columnsTasks.put("attachmentFileName", TableInfo.Column("attachmentFileName", "TEXT", false, 0, "NULL", 1))
        // The empty sets match the DDL, which declares no foreign keys or indices. Adding an index
        // to the table without adding it here fails validation.
        val _foreignKeysTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks,
            _indicesTasks)
        val _existingTasks: TableInfo = TableInfo.read(connection, "tasks")
        // TableInfo equality covers the name, columns, foreign keys and indices, so any extra,
        // missing or retyped column counts as a mismatch.
        if (!_infoTasks.equals(_existingTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasks(com.bravarel.maintask.data.Task).
              | Expected:
              |""".trimMargin() + _infoTasks + """

              | Found:
              |""".trimMargin() + _existingTasks)
        }
        val _columnsTaskHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTaskHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsTaskHistory.put("taskId", TableInfo.Column("taskId", "INTEGER", true, 0, null, 1))
        _columnsTaskHistory.put("doneAt", TableInfo.Column("doneAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysTaskHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTaskHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTaskHistory: TableInfo = TableInfo("task_history", _columnsTaskHistory,
            _foreignKeysTaskHistory, _indicesTaskHistory)
        val _existingTaskHistory: TableInfo = TableInfo.read(connection, "task_history")
        if (!_infoTaskHistory.equals(_existingTaskHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |task_history(com.bravarel.maintask.data.TaskHistory).
              | Expected:
              |""".trimMargin() + _infoTaskHistory + """

              | Found:
              |""".trimMargin() + _existingTaskHistory)
        }
        val _columnsChecklistItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChecklistItem.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsChecklistItem.put("taskId", TableInfo.Column("taskId", "INTEGER", true, 0, null, 1))
        _columnsChecklistItem.put("label", TableInfo.Column("label", "TEXT", true, 0, null, 1))
        _columnsChecklistItem.put("isChecked", TableInfo.Column("isChecked", "INTEGER", true, 0, "0", 1))
        _columnsChecklistItem.put("position", TableInfo.Column("position", "INTEGER", true, 0, "0", 1))
        val _foreignKeysChecklistItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChecklistItem: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChecklistItem: TableInfo = TableInfo("checklist_items",
            _columnsChecklistItem, _foreignKeysChecklistItem, _indicesChecklistItem)
        val _existingChecklistItem: TableInfo = TableInfo.read(connection, "checklist_items")
        if (!_infoChecklistItem.equals(_existingChecklistItem)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |checklist_items(com.bravarel.maintask.data.ChecklistItem).
              | Expected:
              |""".trimMargin() + _infoChecklistItem + """

              | Found:
              |""".trimMargin() + _existingChecklistItem)
        }
        // A null message signals that all three tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because there are no FTS shadow tables or views. The tracker watches
    // only the three named tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "tasks", "task_history",
        "checklist_items")
  }

  public override fun clearAllTables() {
    // The false flag tells the clear that no table has foreign keys, which matches the DDL. Rows
    // in all three tables are deleted.
    super.performClear(false, "tasks", "task_history", "checklist_items")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // Each entry is keyed by the DAO interface, and its list comes from that DAO implementation's
    // own getRequiredConverters.
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TaskDao::class, TaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaskHistoryDao::class, TaskHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChecklistItemDao::class, ChecklistItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs are declared, so the set is empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No auto-migrations exist. Moving from an older version to 14 depends on migrations supplied
    // when the database is built.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the cached lazy instance and never builds a second DAO.
   */
  public override fun taskDao(): TaskDao = _taskDao.value

  public override fun taskHistoryDao(): TaskHistoryDao = _taskHistoryDao.value

  public override fun checklistItemDao(): ChecklistItemDao = _checklistItemDao.value
}
