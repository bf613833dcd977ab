/*
 * Runs a caller-supplied query for one profile id and maps each result row to an
 * EmailRoomDataModel, keeping the statement's row order. After the id is bound and seven column
 * positions are resolved by name, each step reads one row. The finally block closes the statement
 * whether the loop returns or something throws. No matching rows yields an empty list.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel

// Reads all email rows bound to the given profile id.
@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
internal suspend fun observeEmailsByProfileIdQuery(_connection: SQLiteConnection, sql: String, profileId: String): List<EmailRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // The first placeholder in sql (index 1, since SQLite counts from 1) receives profileId.
    _stmt.bindText(_argIndex, profileId)
    // Each lookup throws when its column is missing, so all seven names must be selected, though
    // in any order.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
    val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<EmailRoomDataModel> = mutableListOf()
    while (_stmt.step()) {
      val _item: EmailRoomDataModel
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpEmailAddress: String
      _tmpEmailAddress = _stmt.getText(_columnIndexOfEmailAddress)
      val _tmpIsVerified: Long
      // is_verified and is_primary stay Long values as stored, with no Boolean conversion here.
      _tmpIsVerified = _stmt.getLong(_columnIndexOfIsVerified)
      val _tmpIsPrimary: Long
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      // Arguments are positional and must follow the constructor's parameter order.
      _item = EmailRoomDataModel(_tmpId,_tmpProfileId,_tmpEmailAddress,_tmpIsVerified,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
