/*
 * Reads every user-data row that the caller's SQL returns for a profile and an app, binding
 * profileId to the first parameter and appId to the second. Each column's position is looked up by
 * name once, and then the loop maps each row to an AppUserDataRoomDataModel and collects the
 * results in row order. An empty result gives an empty list, not null. The statement is closed
 * whether reading succeeds or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel

public suspend fun readAppUserDataByAppId(
  _connection: SQLiteConnection,
  _sql: String,
  profileId: String,
  appId: String,
): List<AppUserDataRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    _argIndex = 2
    _stmt.bindText(_argIndex, appId)
    // The name lookup throws if the query omits any of these eleven columns. Column order in the
    // SQL does not matter, but every name must be present.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
    val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
    val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
    val _columnIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "emailAddress")
    val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
    val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: MutableList<AppUserDataRoomDataModel> = mutableListOf()
    // step returns false once the rows run out, which ends the loop. Each true step exposes one
    // row to the getters below.
    while (_stmt.step()) {
      val _item: AppUserDataRoomDataModel
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpAppId: String
      _tmpAppId = _stmt.getText(_columnIndexOfAppId)
      val _tmpUserId: String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      // The five contact fields may be SQL NULL, so each one is checked with isNull before
      // getText. The ids and timestamps are read directly.
      val _tmpFirstName: String?
      if (_stmt.isNull(_columnIndexOfFirstName)) {
        _tmpFirstName = null
      } else {
        _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
      }
      val _tmpLastName: String?
      if (_stmt.isNull(_columnIndexOfLastName)) {
        _tmpLastName = null
      } else {
        _tmpLastName = _stmt.getText(_columnIndexOfLastName)
      }
      val _tmpEmailAddress: String?
      if (_stmt.isNull(_columnIndexOfEmailAddress)) {
        _tmpEmailAddress = null
      } else {
        _tmpEmailAddress = _stmt.getText(_columnIndexOfEmailAddress)
      }
      val _tmpPhoneNumber: String?
      if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
        _tmpPhoneNumber = null
      } else {
        _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
      }
      val _tmpGender: String?
      if (_stmt.isNull(_columnIndexOfGender)) {
        _tmpGender = null
      } else {
        _tmpGender = _stmt.getText(_columnIndexOfGender)
      }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      // The constructor arguments are positional, so their order must match
      // AppUserDataRoomDataModel's parameter list.
      _item =
          AppUserDataRoomDataModel(_tmpId,_tmpProfileId,_tmpAppId,_tmpUserId,_tmpFirstName,_tmpLastName,_tmpEmailAddress,_tmpPhoneNumber,_tmpGender,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
