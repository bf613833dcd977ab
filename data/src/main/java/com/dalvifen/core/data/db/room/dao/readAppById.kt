/*
 * Looks up at most one app row for a profile and an id, binding profileId first and id second to
 * the caller's SQL. Columns are found by name, so the query must return all eight named columns.
 * The first row, if there is one, becomes an AppRoomDataModel, and no row yields null. The
 * statement is closed on every path, including when reading throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel

public suspend fun readAppById(
  _connection: SQLiteConnection,
  _sql: String,
  profileId: String,
  id: String,
): AppRoomDataModel? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    _argIndex = 2
    _stmt.bindText(_argIndex, id)
    // Every column is resolved by name before stepping, so a query missing any of them fails here,
    // before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
    val _columnIndexOfWebsiteUrl: Int = getColumnIndexOrThrow(_stmt, "websiteUrl")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
    val _columnIndexOfLastAccessed: Int = getColumnIndexOrThrow(_stmt, "lastAccessed")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: AppRoomDataModel?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      val _tmpIconUrl: String?
      if (_stmt.isNull(_columnIndexOfIconUrl)) {
        _tmpIconUrl = null
      } else {
        _tmpIconUrl = _stmt.getText(_columnIndexOfIconUrl)
      }
      val _tmpWebsiteUrl: String
      _tmpWebsiteUrl = _stmt.getText(_columnIndexOfWebsiteUrl)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpLastAccessed: Long
      _tmpLastAccessed = _stmt.getLong(_columnIndexOfLastAccessed)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _result = AppRoomDataModel(_tmpId,_tmpName,_tmpIconUrl,_tmpWebsiteUrl,_tmpProfileId,_tmpLastAccessed,_tmpCreatedAt,_tmpUpdatedAt)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
