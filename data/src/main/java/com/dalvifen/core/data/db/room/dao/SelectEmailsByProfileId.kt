/*
 * Maps the rows of a query filtered by one profile id into a list of EmailRoomDataModel, in two
 * variants. The suspending extension reads seven columns at fixed positions; the plain function
 * takes the connection as a parameter and finds each column by name. Both bind the id to the first
 * placeholder, collect every row in query order and close the statement in a finally block. No
 * matching rows gives an empty list.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel

internal suspend fun SQLiteConnection.selectEmailsByProfileId(sql: String, profileId: String): List<EmailRoomDataModel> {
  val stmt = prepare(sql)
  try {
    var argIndex = 1
    // The profile id fills placeholder 1; column reads below use 0-based indexes.
    stmt.bindText(argIndex, profileId)
    // Column positions follow the query's select order
    val columnIndexOfId = 0
    val columnIndexOfProfileId = 1
    val columnIndexOfEmailAddress = 2
    // is_verified and is_primary are kept as raw Long values, so a stored 0 reaches the model as
    // 0L.
    val columnIndexOfIsVerified = 3
    val columnIndexOfIsPrimary = 4
    val columnIndexOfCreatedAt = 5
    // These positions are not checked against names, so the query must select exactly these seven
    // columns in this order.
    val columnIndexOfUpdatedAt = 6
    val _result: MutableList<EmailRoomDataModel> = mutableListOf()
    // Each true step() adds one model, so the list size equals the number of rows returned.
    while (stmt.step()) {
      val _item: EmailRoomDataModel
      val _tmpId: String
      _tmpId = stmt.getText(columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = stmt.getText(columnIndexOfProfileId)
      val _tmpEmailAddress: String
      _tmpEmailAddress = stmt.getText(columnIndexOfEmailAddress)
      val _tmpIsVerified: Long
      _tmpIsVerified = stmt.getLong(columnIndexOfIsVerified)
      val _tmpIsPrimary: Long
      _tmpIsPrimary = stmt.getLong(columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
      _item = EmailRoomDataModel(
          id = _tmpId,
          profileId = _tmpProfileId,
          emailAddress = _tmpEmailAddress,
          isVerified = _tmpIsVerified,
          isPrimary = _tmpIsPrimary,
          createdAt = _tmpCreatedAt,
          updatedAt = _tmpUpdatedAt,
      )
      _result.add(_item)
    }
    return _result
  } finally {
    // The finally block closes the statement after the return value is computed and also when any
    // read throws.
    stmt.close()
  }
}

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
)
/**
 * Does the same mapping without suspending. It takes the connection as a parameter and resolves
 * each column by name, so a reordered select list still maps correctly.
 */
internal fun selectEmailsByProfileId(_connection: SQLiteConnection, sql: String, profileId: String): List<EmailRoomDataModel> {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        // Every lookup runs before the first step, so a missing column name fails even when the
        // profile has no emails.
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
            _tmpIsVerified = _stmt.getLong(_columnIndexOfIsVerified)
            val _tmpIsPrimary: Long
            _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            // Positional arguments must follow the model's parameter order: id, profile id,
            // address, verified flag, primary flag, created time, updated time.
            _item = EmailRoomDataModel(_tmpId,_tmpProfileId,_tmpEmailAddress,_tmpIsVerified,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}
