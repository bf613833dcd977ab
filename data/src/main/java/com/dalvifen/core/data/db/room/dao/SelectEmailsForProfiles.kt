/*
 * Runs a caller-supplied query on an open SQLite connection and turns every returned row into an
 * EmailRoomDataModel, after binding each profile id to its own positional parameter in list order.
 * The statement is prepared, bound, resolved to column indexes and then stepped row by row. It is
 * closed in a finally block, so it is released whether the read completes or throws. The query
 * must return the seven named columns and hold one placeholder per id.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
)
internal fun selectEmailsForProfiles(
  _connection: SQLiteConnection,
  sql: String,
  profileIds: List<String>,
): List<EmailRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // Parameters are 1-based, so with ids [a, b] a binds to 1 and b to 2; an empty list binds
    // nothing.
    for (_item: String in profileIds) {
      _stmt.bindText(_argIndex, _item)
      _argIndex ++
    }
    // Each lookup throws if the query's result lacks that column name, before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
    val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<EmailRoomDataModel> = mutableListOf()
    while (_stmt.step()) {
      val _item_1: EmailRoomDataModel
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpEmailAddress: String
      _tmpEmailAddress = _stmt.getText(_columnIndexOfEmailAddress)
      val _tmpIsVerified: Long
      _tmpIsVerified = _stmt.getLong(_columnIndexOfIsVerified)
      val _tmpIsPrimary: Long
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _item_1 = EmailRoomDataModel(_tmpId,_tmpProfileId,_tmpEmailAddress,_tmpIsVerified,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item_1)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
