/*
 * Runs the caller's SQL once with five positional values, id last at index 5, so the placeholder
 * order in _sql must match emailAddress, isVerified, isPrimary, updatedAt, id.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private fun updateEmailById(
    _connection: SQLiteConnection,
    _sql: String,
    emailAddress: String,
    isVerified: Long,
    isPrimary: Long,
    updatedAt: Long,
    id: String,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, emailAddress)
    _argIndex = 2
    _stmt.bindLong(_argIndex, isVerified)
    _argIndex = 3
    _stmt.bindLong(_argIndex, isPrimary)
    _argIndex = 4
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 5
    _stmt.bindText(_argIndex, id)
    // Any result of step is discarded.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
