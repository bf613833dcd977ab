/*
 * Runs a query bound to profileId and maps every result row into an AppRoomDataModel, returning
 * them in the order the statement yields them. Column positions are resolved by name once before
 * iteration. Each step then reads one row's eight columns into the model's constructor. The
 * statement is closed in finally whether mapping succeeds or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel

@Suppress("DEPRECATION", "REDUNDANT_PROJECTION", "SpreadOperator", "UNCHECKED_CAST")
internal suspend fun getAllAppsByProfileStatement(
  connection: SQLiteConnection,
  sql: String,
  profileId: String,
): List<AppRoomDataModel> {
  val stmt = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    stmt.bindText(_argIndex, profileId)
    // Looks up each column by name before stepping; a missing column throws here, so the SQL's
    // projection must include all eight names.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(stmt, "name")
    val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(stmt, "iconUrl")
    val _columnIndexOfWebsiteUrl: Int = getColumnIndexOrThrow(stmt, "websiteUrl")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(stmt, "profileId")
    val _columnIndexOfLastAccessed: Int = getColumnIndexOrThrow(stmt, "lastAccessed")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(stmt, "updatedAt")
    val _result: MutableList<AppRoomDataModel> = mutableListOf()
    // step returns false after the last row, so an empty result gives an empty list.
    while (stmt.step()) {
      val _item: AppRoomDataModel
      val _tmpId: String
      _tmpId = stmt.getText(_columnIndexOfId)
      val _tmpName: String
      _tmpName = stmt.getText(_columnIndexOfName)
      val _tmpIconUrl: String?
      if (stmt.isNull(_columnIndexOfIconUrl)) {
        _tmpIconUrl = null
      } else {
        _tmpIconUrl = stmt.getText(_columnIndexOfIconUrl)
      }
      val _tmpWebsiteUrl: String
      _tmpWebsiteUrl = stmt.getText(_columnIndexOfWebsiteUrl)
      val _tmpProfileId: String
      _tmpProfileId = stmt.getText(_columnIndexOfProfileId)
      val _tmpLastAccessed: Long
      _tmpLastAccessed = stmt.getLong(_columnIndexOfLastAccessed)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
      _item = AppRoomDataModel(_tmpId,_tmpName,_tmpIconUrl,_tmpWebsiteUrl,_tmpProfileId,_tmpLastAccessed,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    stmt.close()
  }
}
