/*
 * Maps each row of a caller-supplied query to a PhoneNumberRoomDataModel and collects them into a
 * list in row order. All six named columns must be present, because their indexes are looked up by
 * name before stepping.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel

public fun selectAllPhoneNumbers(_connection: SQLiteConnection, sql: String):
    List<PhoneNumberRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Looking columns up by name means that adding or reordering columns in the query does not
    // break this mapping, but a missing or renamed column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<PhoneNumberRoomDataModel> = mutableListOf()
    // Each successful step builds one model, so a query that returns three rows yields a list of
    // three; zero rows yields an empty list.
    while (_stmt.step()) {
      val _item: PhoneNumberRoomDataModel
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpPhoneNumber: String
      _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
      val _tmpIsPrimary: Long
      // The primary flag and both timestamps stay as raw Long values.
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _item = PhoneNumberRoomDataModel(_tmpId,_tmpProfileId,_tmpPhoneNumber,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    // The finally block closes the statement whether the loop completes or a read throws partway
    // through.
    _stmt.close()
  }
}
