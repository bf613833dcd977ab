/*
 * Runs a query that takes one profile id and turns the first result row, if any, into a
 * ProfileRoomDataModel, or null when there is none. Columns are located by name before stepping.
 * Six text columns are checked for SQL NULL and become null in the model; the others are read
 * directly. The statement is closed in a finally block whether mapping succeeds or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel

internal suspend fun SQLiteConnection.selectProfileById(sql: String, profileId: String): ProfileRoomDataModel? {
  val stmt = prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, profileId)
    // All thirteen lookups run before step(), so a query lacking any of these names fails before
    // reading a row, even when the id matches nothing.
    val columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
    val columnIndexOfAccountId = getColumnIndexOrThrow(stmt, "account_id")
    val columnIndexOfName = getColumnIndexOrThrow(stmt, "name")
    val columnIndexOfFirstName = getColumnIndexOrThrow(stmt, "first_name")
    val columnIndexOfLastName = getColumnIndexOrThrow(stmt, "last_name")
    val columnIndexOfGender = getColumnIndexOrThrow(stmt, "gender")
    val columnIndexOfDateOfBirth = getColumnIndexOrThrow(stmt, "date_of_birth")
    val columnIndexOfAvatarPath = getColumnIndexOrThrow(stmt, "avatar_path")
    val columnIndexOfAvatarUrl = getColumnIndexOrThrow(stmt, "avatar_url")
    val columnIndexOfKycStatus = getColumnIndexOrThrow(stmt, "kyc_status")
    val columnIndexOfIsDefault = getColumnIndexOrThrow(stmt, "is_default")
    val columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
    val columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
    val _result: ProfileRoomDataModel?
    if (stmt.step()) {
      val _tmpId: String
      _tmpId = stmt.getText(columnIndexOfId)
      val _tmpAccountId: String
      _tmpAccountId = stmt.getText(columnIndexOfAccountId)
      val _tmpName: String
      _tmpName = stmt.getText(columnIndexOfName)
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
      // kyc_status, like id, account_id and name, is read without a NULL check, so these columns
      // are expected to hold values.
      val _tmpKycStatus: String
      _tmpKycStatus = stmt.getText(columnIndexOfKycStatus)
      val _tmpIsDefault: Long
      // is_default stays a raw Long; a stored 1 arrives as 1L.
      _tmpIsDefault = stmt.getLong(columnIndexOfIsDefault)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
      _result = ProfileRoomDataModel(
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
    } else {
      _result = null
    }
    return _result
  } finally {
    stmt.close()
  }
}
