/*
 * Executes _sql once on the connection after binding updatedAt, then profileId. No result is read,
 * and the statement is always closed.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming")
private class SyncPhoneNumberPrimaryFlagsWithUpdatedAtBlock(
  private val _sql: String,
  private val updatedAt: Long,
  private val profileId: String,
) : suspend (SQLiteConnection) -> Unit {
  override suspend fun invoke(_connection: SQLiteConnection) {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Bind order follows parameter indexes: updatedAt fills slot 1 and profileId fills slot 2.
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
}
