/*
 * Maps the rows of a query filtered by one profile id into a list of CardRoomDataModel, in two
 * variants. One is a suspending extension on the connection that reads columns at fixed positions;
 * the other takes the connection as a parameter and looks each column up by name. Both prepare the
 * statement, bind the id to the first placeholder, step through every row in order and close the
 * statement in a finally block. A query with no matching rows gives an empty list, never null.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel

internal suspend fun SQLiteConnection.selectCardsByProfileId(sql: String, profileId: String): List<CardRoomDataModel> {
  val stmt = prepare(sql)
  try {
    var argIndex = 1
    // Bind positions start at 1 and column indexes start at 0, so the profile id fills the query's
    // first placeholder.
    stmt.bindText(argIndex, profileId)
    // Column positions follow the query's select order
    val columnIndexOfId = 0
    // Nothing here checks column names. If the query selected card_type before expiry_month, for
    // example, the values would land in the wrong fields without any lookup failing.
    val columnIndexOfProfileId = 1
    val columnIndexOfCardHolderName = 2
    val columnIndexOfEncryptedCardNumber = 3
    val columnIndexOfExpiryMonth = 4
    val columnIndexOfExpiryYear = 5
    val columnIndexOfCardType = 6
    // is_primary is passed on as the raw Long from the column, so a stored 1 arrives in the model
    // as 1L and not as a Boolean.
    val columnIndexOfIsPrimary = 7
    val columnIndexOfCreatedAt = 8
    val columnIndexOfUpdatedAt = 9
    val _result: MutableList<CardRoomDataModel> = mutableListOf()
    // Each step() that returns true exposes one row. The loop ends when the rows run out, so the
    // list keeps the order the query returns.
    while (stmt.step()) {
      val _item: CardRoomDataModel
      val _tmpId: String
      _tmpId = stmt.getText(columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = stmt.getText(columnIndexOfProfileId)
      val _tmpCardHolderName: String
      _tmpCardHolderName = stmt.getText(columnIndexOfCardHolderName)
      val _tmpEncryptedCardNumber: String
      _tmpEncryptedCardNumber = stmt.getText(columnIndexOfEncryptedCardNumber)
      val _tmpExpiryMonth: Long
      _tmpExpiryMonth = stmt.getLong(columnIndexOfExpiryMonth)
      val _tmpExpiryYear: Long
      _tmpExpiryYear = stmt.getLong(columnIndexOfExpiryYear)
      val _tmpCardType: String
      _tmpCardType = stmt.getText(columnIndexOfCardType)
      val _tmpIsPrimary: Long
      _tmpIsPrimary = stmt.getLong(columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = stmt.getLong(columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(columnIndexOfUpdatedAt)
      _item = CardRoomDataModel(
          id = _tmpId,
          profileId = _tmpProfileId,
          cardHolderName = _tmpCardHolderName,
          encryptedCardNumber = _tmpEncryptedCardNumber,
          expiryMonth = _tmpExpiryMonth,
          expiryYear = _tmpExpiryYear,
          cardType = _tmpCardType,
          isPrimary = _tmpIsPrimary,
          createdAt = _tmpCreatedAt,
          updatedAt = _tmpUpdatedAt,
      )
      _result.add(_item)
    }
    return _result
  } finally {
    // Closing in finally releases the statement on a normal return and also when a column read or
    // the model constructor throws.
    stmt.close()
  }
}

/**
 * Does the same mapping as the extension above, but it does not suspend and each column index
 * comes from the statement's own column names. The query may therefore list the ten columns in any
 * order or add extra ones.
 */
public fun selectCardsByProfileId(
  _connection: SQLiteConnection,
  sql: String,
  profileId: String,
): List<CardRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    // All ten lookups run before the first step, so a query missing any of these names fails
    // before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
    val _columnIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
        "encrypted_card_number")
    val _columnIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
    val _columnIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
    val _columnIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<CardRoomDataModel> = mutableListOf()
    while (_stmt.step()) {
      val _item: CardRoomDataModel
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpCardHolderName: String
      _tmpCardHolderName = _stmt.getText(_columnIndexOfCardHolderName)
      val _tmpEncryptedCardNumber: String
      _tmpEncryptedCardNumber = _stmt.getText(_columnIndexOfEncryptedCardNumber)
      val _tmpExpiryMonth: Long
      _tmpExpiryMonth = _stmt.getLong(_columnIndexOfExpiryMonth)
      val _tmpExpiryYear: Long
      _tmpExpiryYear = _stmt.getLong(_columnIndexOfExpiryYear)
      val _tmpCardType: String
      _tmpCardType = _stmt.getText(_columnIndexOfCardType)
      val _tmpIsPrimary: Long
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      // The constructor is called with positional arguments. If two parameters of the same type in
      // the model swapped places, this would still compile and would put the values into the wrong
      // fields.
      _item =
          CardRoomDataModel(_tmpId,_tmpProfileId,_tmpCardHolderName,_tmpEncryptedCardNumber,_tmpExpiryMonth,_tmpExpiryYear,_tmpCardType,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
