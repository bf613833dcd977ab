/*
 * Runs the statement in _sql a single time against the connection, filling its first parameter
 * with profileId, and returns nothing.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming")
private class SyncEmailPrimaryFlagsBlock(
  private val _sql: String,
  private val profileId: String,
) : suspend (SQLiteConnection) -> Unit {
  override suspend fun invoke(_connection: SQLiteConnection) {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    } finally {
      // Closing in finally frees the statement even when step throws.
      _stmt.close()
    }
  }
}
