package com.bravarel.maintask.`data`

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/** Runs one write statement of a DAO, with its Long arguments bound in order, in a transaction. */
internal suspend fun executeWrite(__db: RoomDatabase, _sql: String, vararg args: Long): Unit =
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        args.forEachIndexed { i, value -> _stmt.bindLong(i + 1, value) }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
