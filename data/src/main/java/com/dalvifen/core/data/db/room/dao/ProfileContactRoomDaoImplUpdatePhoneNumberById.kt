/*
 * Runs the caller's SQL once with phoneNumber, isPrimary, updatedAt and id bound at positions 1 to
 * 4. The statement is closed in finally, and the connection is left to the caller.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private fun updatePhoneNumberById(
    _connection: SQLiteConnection,
    _sql: String,
    phoneNumber: String,
    isPrimary: Long,
    updatedAt: Long,
    id: String,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, phoneNumber)
    _argIndex = 2
    _stmt.bindLong(_argIndex, isPrimary)
    _argIndex = 3
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 4
    _stmt.bindText(_argIndex, id)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
