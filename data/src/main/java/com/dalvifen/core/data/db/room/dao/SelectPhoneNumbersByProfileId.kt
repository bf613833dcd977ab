/*
 * Runs a query filtered by one profile id and maps every row, in query order, into a
 * PhoneNumberRoomDataModel list. Columns are read at fixed positions 0 to 5, so the query must
 * select them in exactly that order. No matching rows gives an empty list, and the statement is
 * closed in finally on every path.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel

internal suspend fun SQLiteConnection.selectPhoneNumbersByProfileId(sql: String, profileId: String): List<PhoneNumberRoomDataModel> {
  val stmt = prepare(sql)
  try {
    var argIndex = 1
    // The profile id fills the first placeholder, since bind positions start at 1.
    stmt.bindText(argIndex, profileId)
    // Column positions follow the query's select order
    val columnIndexOfId = 0
    val columnIndexOfProfileId = 1
    val columnIndexOfPhoneNumber = 2
    val columnIndexOfIsPrimary = 3
    val columnIndexOfCreatedAt = 4
    val columnIndexOfUpdatedAt = 5
    val _result: MutableList<PhoneNumberRoomDataModel> = mutableListOf()
    while (stmt.step()) {
      val _item: PhoneNumberRoomDataModel
      val _tmpId: String
      _tmpId = stmt.getText(columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = stmt.getText(columnIndexOfProfileId)
      val _tmpPhoneNumber: String
      _tmpPhoneNumber = stmt.getText(columnIndexOfPhoneNumber)
      val _tmpIsPrimary: Long
      // is_primary is passed on unchanged as a Long, so a stored 1 arrives as 1L.
      _tmpIsPrimary = stmt.getLong(columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
      _item = PhoneNumberRoomDataModel(
          id = _tmpId,
          profileId = _tmpProfileId,
          phoneNumber = _tmpPhoneNumber,
          isPrimary = _tmpIsPrimary,
          createdAt = _tmpCreatedAt,
          updatedAt = _tmpUpdatedAt,
      )
      _result.add(_item)
    }
    return _result
  } finally {
    stmt.close()
  }
}
