/*
 * Reads combined app and user-data rows for one profile and app id, binding profileId and then
 * appId to the caller's SQL. Unlike the name-based readers, it reads by fixed positions 0 to 16.
 * The query's select list must therefore put the eight app columns first and the nine user-data
 * columns after them, in exactly this order. Each row becomes one AppWithUserDataRoomProjection in
 * row order. No rows give an empty list, and the statement is always closed.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.model.AppWithUserDataRoomProjection

public suspend fun readAppWithUserDataRows(
  _connection: SQLiteConnection,
  _sql: String,
  profileId: String,
  appId: String,
): List<AppWithUserDataRoomProjection> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    _argIndex = 2
    _stmt.bindText(_argIndex, appId)
    // Column indexes here start at 0, while the bind indexes above start at 1. No names are
    // checked, so a reordered or shorter select list would read wrong values or fail.
    val _columnIndexOfId: Int = 0
    val _columnIndexOfName: Int = 1
    val _columnIndexOfIconUrl: Int = 2
    val _columnIndexOfWebsiteUrl: Int = 3
    val _columnIndexOfProfileId: Int = 4
    val _columnIndexOfLastAccessed: Int = 5
    val _columnIndexOfCreatedAt: Int = 6
    val _columnIndexOfUpdatedAt: Int = 7
    val _columnIndexOfUserDataId: Int = 8
    val _columnIndexOfUserDataUserId: Int = 9
    val _columnIndexOfUserDataFirstName: Int = 10
    val _columnIndexOfUserDataLastName: Int = 11
    val _columnIndexOfUserDataEmailAddress: Int = 12
    val _columnIndexOfUserDataPhoneNumber: Int = 13
    val _columnIndexOfUserDataGender: Int = 14
    val _columnIndexOfUserDataCreatedAt: Int = 15
    val _columnIndexOfUserDataUpdatedAt: Int = 16
    val _result: MutableList<AppWithUserDataRoomProjection> = mutableListOf()
    // Each result row gives one list item. Rows that repeat the same app are kept as separate
    // items and are not merged.
    while (_stmt.step()) {
      val _item: AppWithUserDataRoomProjection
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
      // All nine user-data fields, including the id and timestamps, are read as nullable. A row
      // whose user-data columns are all NULL therefore still maps without error.
      val _tmpUserDataId: String?
      if (_stmt.isNull(_columnIndexOfUserDataId)) {
        _tmpUserDataId = null
      } else {
        _tmpUserDataId = _stmt.getText(_columnIndexOfUserDataId)
      }
      val _tmpUserDataUserId: String?
      if (_stmt.isNull(_columnIndexOfUserDataUserId)) {
        _tmpUserDataUserId = null
      } else {
        _tmpUserDataUserId = _stmt.getText(_columnIndexOfUserDataUserId)
      }
      val _tmpUserDataFirstName: String?
      if (_stmt.isNull(_columnIndexOfUserDataFirstName)) {
        _tmpUserDataFirstName = null
      } else {
        _tmpUserDataFirstName = _stmt.getText(_columnIndexOfUserDataFirstName)
      }
      val _tmpUserDataLastName: String?
      if (_stmt.isNull(_columnIndexOfUserDataLastName)) {
        _tmpUserDataLastName = null
      } else {
        _tmpUserDataLastName = _stmt.getText(_columnIndexOfUserDataLastName)
      }
      val _tmpUserDataEmailAddress: String?
      if (_stmt.isNull(_columnIndexOfUserDataEmailAddress)) {
        _tmpUserDataEmailAddress = null
      } else {
        _tmpUserDataEmailAddress = _stmt.getText(_columnIndexOfUserDataEmailAddress)
      }
      val _tmpUserDataPhoneNumber: String?
      if (_stmt.isNull(_columnIndexOfUserDataPhoneNumber)) {
        _tmpUserDataPhoneNumber = null
      } else {
        _tmpUserDataPhoneNumber = _stmt.getText(_columnIndexOfUserDataPhoneNumber)
      }
      val _tmpUserDataGender: String?
      if (_stmt.isNull(_columnIndexOfUserDataGender)) {
        _tmpUserDataGender = null
      } else {
        _tmpUserDataGender = _stmt.getText(_columnIndexOfUserDataGender)
      }
      // The timestamps are Long? because SQLite's getLong on a NULL column yields 0 rather than
      // null, so isNull is checked first.
      val _tmpUserDataCreatedAt: Long?
      if (_stmt.isNull(_columnIndexOfUserDataCreatedAt)) {
        _tmpUserDataCreatedAt = null
      } else {
        _tmpUserDataCreatedAt = _stmt.getLong(_columnIndexOfUserDataCreatedAt)
      }
      val _tmpUserDataUpdatedAt: Long?
      if (_stmt.isNull(_columnIndexOfUserDataUpdatedAt)) {
        _tmpUserDataUpdatedAt = null
      } else {
        _tmpUserDataUpdatedAt = _stmt.getLong(_columnIndexOfUserDataUpdatedAt)
      }
      // Seventeen positional arguments, in the column order above, build the projection. Swapping
      // two values of the same type would still compile but would store wrong data.
      _item =
          AppWithUserDataRoomProjection(_tmpId,_tmpName,_tmpIconUrl,_tmpWebsiteUrl,_tmpProfileId,_tmpLastAccessed,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserDataId,_tmpUserDataUserId,_tmpUserDataFirstName,_tmpUserDataLastName,_tmpUserDataEmailAddress,_tmpUserDataPhoneNumber,_tmpUserDataGender,_tmpUserDataCreatedAt,_tmpUserDataUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closing in finally releases the prepared statement even if a getter throws mid-loop, and in
    // that case the partial list is discarded.
    _stmt.close()
  }
}
