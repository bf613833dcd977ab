/*
 * Runs the caller's SQL once with seven positional values: id and profileId first, then
 * emailAddress, isVerified, isPrimary, createdAt and updatedAt at positions 3 to 7.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private fun upsertEmailById(
    _connection: SQLiteConnection,
    _sql: String,
    id: String,
    profileId: String,
    emailAddress: String,
    isVerified: Long,
    isPrimary: Long,
    createdAt: Long,
    updatedAt: Long,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    _argIndex = 2
    _stmt.bindText(_argIndex, profileId)
    _argIndex = 3
    _stmt.bindText(_argIndex, emailAddress)
    _argIndex = 4
    _stmt.bindLong(_argIndex, isVerified)
    _argIndex = 5
    _stmt.bindLong(_argIndex, isPrimary)
    _argIndex = 6
    _stmt.bindLong(_argIndex, createdAt)
    _argIndex = 7
    _stmt.bindLong(_argIndex, updatedAt)
    _stmt.step()
  } finally {
    // Closed in finally so that a throwing bind or step does not leak the prepared statement.
    _stmt.close()
  }
}
