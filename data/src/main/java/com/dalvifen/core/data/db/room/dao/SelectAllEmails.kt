/*
 * Runs a caller-supplied query on an open connection and turns every result row into an
 * EmailRoomDataModel, keeping the order in which the statement yields the rows. Columns are found
 * by name once, before any row is read, so the query may list them in any order but must return
 * all seven.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel

public fun selectAllEmails(_connection: SQLiteConnection, sql: String): List<EmailRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // getColumnIndexOrThrow throws here, before any row is read, if the query's result lacks a
    // named column.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
    val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<EmailRoomDataModel> = mutableListOf()
    // step moves to the next row and returns false once none remain, so a query that matches
    // nothing gives an empty list.
    while (_stmt.step()) {
      val _item: EmailRoomDataModel
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpEmailAddress: String
      _tmpEmailAddress = _stmt.getText(_columnIndexOfEmailAddress)
      val _tmpIsVerified: Long
      // The verified and primary flags are read as Long and passed to the model as is, with no
      // conversion to Boolean.
      _tmpIsVerified = _stmt.getLong(_columnIndexOfIsVerified)
      val _tmpIsPrimary: Long
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _item = EmailRoomDataModel(_tmpId,_tmpProfileId,_tmpEmailAddress,_tmpIsVerified,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    // The finally block runs on both return and exception, so the prepared statement is closed
    // either way.
    _stmt.close()
  }
}
