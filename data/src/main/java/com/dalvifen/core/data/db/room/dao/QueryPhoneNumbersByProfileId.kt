/*
 * Runs a caller-supplied query for one profile id and maps each result row to a
 * PhoneNumberRoomDataModel, in the order the statement yields the rows. The id is bound, six
 * column positions are resolved by name, and then each step reads one row. A finally block closes
 * the statement on a return and on any throw. No matching rows gives an empty list.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel

// Reads all phone number rows bound to the given profile id.
@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
internal suspend fun observePhoneNumbersByProfileIdQuery(_connection: SQLiteConnection, sql: String, profileId: String): List<PhoneNumberRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // profileId fills placeholder 1, the first in sql, since SQLite parameters start at 1.
    _stmt.bindText(_argIndex, profileId)
    // Lookups throw if a column is absent, so sql must select all six names, in any order.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<PhoneNumberRoomDataModel> = mutableListOf()
    while (_stmt.step()) {
      val _item: PhoneNumberRoomDataModel
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpPhoneNumber: String
      _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
      val _tmpIsPrimary: Long
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      // Arguments are positional and must match the constructor's parameter order.
      _item = PhoneNumberRoomDataModel(_tmpId,_tmpProfileId,_tmpPhoneNumber,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
