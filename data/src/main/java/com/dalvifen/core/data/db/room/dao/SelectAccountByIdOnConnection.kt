/*
 * Runs a query that takes one account id and turns at most one result row into an
 * AccountRoomDataModel, or null when the query returns no row. Columns are found by name, so the
 * query may select them in any order as long as all four names are present.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel

internal suspend fun SQLiteConnection.selectAccountById(sql: String, accountId: String): AccountRoomDataModel? {
  val stmt = prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, accountId)
    // Each name lookup runs before any row is read, so a query missing one of these columns fails
    // here even when no account matches.
    val columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
    val columnIndexOfActiveProfileId = getColumnIndexOrThrow(stmt, "active_profile_id")
    val columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
    val columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
    val _result: AccountRoomDataModel?
    if (stmt.step()) {
      val _tmpId: String
      _tmpId = stmt.getText(columnIndexOfId)
      val _tmpActiveProfileId: String?
      if (stmt.isNull(columnIndexOfActiveProfileId)) {
        _tmpActiveProfileId = null
      } else {
        _tmpActiveProfileId = stmt.getText(columnIndexOfActiveProfileId)
      }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
      _result = AccountRoomDataModel(
          id = _tmpId,
          activeProfileId = _tmpActiveProfileId,
          createdAt = _tmpCreatedAt,
          updatedAt = _tmpUpdatedAt,
      )
    } else {
      _result = null
    }
    return _result
  } finally {
    stmt.close()
  }
}
