/*
 * Binds isVerified, updatedAt and id to positions 1 to 3 of the caller's SQL, steps it once and
 * closes the statement in finally, even if binding fails.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private fun updateEmailVerificationStatus(
    _connection: SQLiteConnection,
    _sql: String,
    isVerified: Long,
    updatedAt: Long,
    id: String,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, isVerified)
    _argIndex = 2
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 3
    _stmt.bindText(_argIndex, id)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
