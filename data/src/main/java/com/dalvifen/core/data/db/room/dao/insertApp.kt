/*
 * Writes one app record by binding eight values, in a fixed order, to the caller's SQL and running
 * it once, so the SQL must declare its parameters in that same order. Parameter positions start at
 * 1.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

public suspend fun insertApp(
  _connection: SQLiteConnection,
  _sql: String,
  id: String,
  name: String,
  iconUrl: String?,
  websiteUrl: String,
  profileId: String,
  lastAccessed: Long,
  createdAt: Long,
  updatedAt: Long,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    _argIndex = 2
    _stmt.bindText(_argIndex, name)
    _argIndex = 3
    val _tmpIconUrl: String? = iconUrl
    // A null icon URL is bound as SQL NULL instead of text. This is the only nullable value
    // written here.
    if (_tmpIconUrl == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindText(_argIndex, _tmpIconUrl)
    }
    _argIndex = 4
    _stmt.bindText(_argIndex, websiteUrl)
    _argIndex = 5
    _stmt.bindText(_argIndex, profileId)
    _argIndex = 6
    _stmt.bindLong(_argIndex, lastAccessed)
    _argIndex = 7
    _stmt.bindLong(_argIndex, createdAt)
    _argIndex = 8
    _stmt.bindLong(_argIndex, updatedAt)
    // A single step runs the write, and its return value is not checked.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
