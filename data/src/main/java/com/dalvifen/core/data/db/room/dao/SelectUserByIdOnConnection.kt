/*
 * Runs a query that takes one user id and maps the first result row into a UserRoomDataModel, or
 * returns null when no row comes back. Columns are found by name before stepping, so their order
 * in the query does not matter. Six of the nine columns are checked for SQL NULL; id and the two
 * timestamps are read directly.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel

internal suspend fun SQLiteConnection.selectUserById(sql: String, userId: String): UserRoomDataModel? {
  val stmt = prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    // Each lookup throws if its name is absent, and all of them run before any row is read.
    val columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
    val columnIndexOfFirstName = getColumnIndexOrThrow(stmt, "first_name")
    val columnIndexOfLastName = getColumnIndexOrThrow(stmt, "last_name")
    val columnIndexOfGender = getColumnIndexOrThrow(stmt, "gender")
    val columnIndexOfPhoneNumber = getColumnIndexOrThrow(stmt, "phone_number")
    val columnIndexOfDateOfBirth = getColumnIndexOrThrow(stmt, "date_of_birth")
    val columnIndexOfAvatarPath = getColumnIndexOrThrow(stmt, "avatar_path")
    val columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
    val columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
    val _result: UserRoomDataModel?
    if (stmt.step()) {
      val _tmpId: String
      _tmpId = stmt.getText(columnIndexOfId)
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
      // phone_number is handled like the other optional text fields: an SQL NULL becomes a Kotlin
      // null.
      val _tmpPhoneNumber: String?
      if (stmt.isNull(columnIndexOfPhoneNumber)) {
        _tmpPhoneNumber = null
      } else {
        _tmpPhoneNumber = stmt.getText(columnIndexOfPhoneNumber)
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
      val _tmpCreatedAt: Long
      // created_at and updated_at are read as Long values with no NULL check.
      _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
      _result = UserRoomDataModel(
          id = _tmpId,
          firstName = _tmpFirstName,
          lastName = _tmpLastName,
          gender = _tmpGender,
          phoneNumber = _tmpPhoneNumber,
          dateOfBirth = _tmpDateOfBirth,
          avatarPath = _tmpAvatarPath,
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
