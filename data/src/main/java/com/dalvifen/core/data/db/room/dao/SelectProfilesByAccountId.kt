/*
 * Runs a query filtered by one account id and maps every returned row, in order, into a
 * ProfileRoomDataModel list. Columns are read at fixed positions 0 to 12 rather than looked up by
 * name, so the query's select list must follow exactly that order. Six text fields are checked for
 * SQL NULL. No matching rows gives an empty list.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel

internal suspend fun SQLiteConnection.selectProfilesByAccountId(sql: String, accountId: String): List<ProfileRoomDataModel> {
  val stmt = prepare(sql)
  try {
    var argIndex = 1
    // The account id fills placeholder 1, while the column indexes below are 0-based.
    stmt.bindText(argIndex, accountId)
    // Column positions follow the query's select order
    val columnIndexOfId = 0
    val columnIndexOfAccountId = 1
    val columnIndexOfName = 2
    val columnIndexOfFirstName = 3
    val columnIndexOfLastName = 4
    val columnIndexOfGender = 5
    val columnIndexOfDateOfBirth = 6
    val columnIndexOfAvatarPath = 7
    val columnIndexOfAvatarUrl = 8
    // For example, kyc_status must be the tenth item in the select list to land at index 9. An
    // extra column inserted earlier would shift every later field.
    val columnIndexOfKycStatus = 9
    val columnIndexOfIsDefault = 10
    val columnIndexOfCreatedAt = 11
    val columnIndexOfUpdatedAt = 12
    val _result: MutableList<ProfileRoomDataModel> = mutableListOf()
    // Each true step() yields one profile, so an account with three matching rows gives a list of
    // three.
    while (stmt.step()) {
      val _item: ProfileRoomDataModel
      val _tmpId: String
      _tmpId = stmt.getText(columnIndexOfId)
      val _tmpAccountId: String
      _tmpAccountId = stmt.getText(columnIndexOfAccountId)
      val _tmpName: String
      _tmpName = stmt.getText(columnIndexOfName)
      // Nullable columns are checked with isNull first. A NULL here becomes null in the model
      // instead of being read as text.
      val _tmpFirstName: String?
      if (stmt.isNull(columnIndexOfFirstName)) {
        _tmpFirstName = null
      } else {
        _tmpFirstName = stmt.getText(columnIndexOfFirstName)
      }
      val _tmpLastName: String?
      if (stmt.isNull(columnIndexOfLastName)) {
        _tmpLastName = null
      } else {
        _tmpLastName = stmt.getText(columnIndexOfLastName)
      }
      val _tmpGender: String?
      if (stmt.isNull(columnIndexOfGender)) {
        _tmpGender = null
      } else {
        _tmpGender = stmt.getText(columnIndexOfGender)
      }
      val _tmpDateOfBirth: String?
      if (stmt.isNull(columnIndexOfDateOfBirth)) {
        _tmpDateOfBirth = null
      } else {
        _tmpDateOfBirth = stmt.getText(columnIndexOfDateOfBirth)
      }
      val _tmpAvatarPath: String?
      if (stmt.isNull(columnIndexOfAvatarPath)) {
        _tmpAvatarPath = null
      } else {
        _tmpAvatarPath = stmt.getText(columnIndexOfAvatarPath)
      }
      val _tmpAvatarUrl: String?
      if (stmt.isNull(columnIndexOfAvatarUrl)) {
        _tmpAvatarUrl = null
      } else {
        _tmpAvatarUrl = stmt.getText(columnIndexOfAvatarUrl)
      }
      val _tmpKycStatus: String
      _tmpKycStatus = stmt.getText(columnIndexOfKycStatus)
      val _tmpIsDefault: Long
      _tmpIsDefault = stmt.getLong(columnIndexOfIsDefault)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
      _item = ProfileRoomDataModel(
          id = _tmpId,
          accountId = _tmpAccountId,
          name = _tmpName,
          firstName = _tmpFirstName,
          lastName = _tmpLastName,
          gender = _tmpGender,
          dateOfBirth = _tmpDateOfBirth,
          avatarPath = _tmpAvatarPath,
          avatarUrl = _tmpAvatarUrl,
          kycStatus = _tmpKycStatus,
          isDefault = _tmpIsDefault,
          createdAt = _tmpCreatedAt,
          updatedAt = _tmpUpdatedAt,
      )
      _result.add(_item)
    }
    return _result
  } finally {
    // The statement is closed in finally both after the list is returned and when any read throws.
    stmt.close()
  }
}
