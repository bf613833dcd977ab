/*
 * Runs the caller's SQL once with six positional values: id and profileId at 1 and 2, phoneNumber
 * at 3, then isPrimary, createdAt and updatedAt as longs at 4 to 6.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private fun upsertPhoneNumberById(
    _connection: SQLiteConnection,
    _sql: String,
    id: String,
    profileId: String,
    phoneNumber: String,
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
    _stmt.bindText(_argIndex, phoneNumber)
    _argIndex = 4
    _stmt.bindLong(_argIndex, isPrimary)
    _argIndex = 5
    _stmt.bindLong(_argIndex, createdAt)
    _argIndex = 6
    _stmt.bindLong(_argIndex, updatedAt)
    // The result of step is discarded.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
