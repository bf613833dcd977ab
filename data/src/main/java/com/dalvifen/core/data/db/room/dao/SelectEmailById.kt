/*
 * Runs a given SQL query with one id bound as text, and maps the first result row into an
 * EmailRoomDataModel. It returns null when the query yields no rows. Each column's position is
 * found by name before reading, and the statement is closed in a finally block even if reading
 * throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel

@Suppress(
  names = ["unchecked", "cast", "RedundantVisibilityModifier", "UNCHECKED_CAST", "LocalVariableName",
      "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER"],
)
public fun selectEmailById(
  connection: SQLiteConnection,
  sql: String,
  id: String,
): EmailRoomDataModel? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // The id goes to placeholder 1, the only one bound here.
    _stmt.bindText(_argIndex, id)
    // A lookup throws if the result lacks that column, so a query that selects fewer columns fails
    // before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt,
        "email_address")
    val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: EmailRoomDataModel?
    if (_stmt.step()) {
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
      _result =
          EmailRoomDataModel(_tmpId,_tmpProfileId,_tmpEmailAddress,_tmpIsVerified,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
    } else {
      _result = null
    }
    // The return value is computed before the finally block closes the statement, so the model
    // holds only the strings and longs already read.
    return _result
  } finally {
    _stmt.close()
  }
}
