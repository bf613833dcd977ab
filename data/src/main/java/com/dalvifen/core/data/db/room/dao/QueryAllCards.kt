/*
 * Runs a caller-supplied query on an open connection and turns each result row into a
 * CardRoomDataModel, in the order the statement yields the rows. Column positions are looked up by
 * name once, and then each step of the statement reads one row by those positions. A finally block
 * closes the statement both on a normal return and when a lookup or read throws. A query that
 * matches no rows gives an empty list.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel

// Reads every card row returned by the query.
@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
internal suspend fun selectAllCardsQuery(_connection: SQLiteConnection, sql: String): List<CardRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Each lookup throws if the named column is absent, so sql must select all ten names. Because
    // lookup is by name, their order in sql is free: a query starting "SELECT updated_at, id"
    // gives id index 1.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
    val _columnIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt, "encrypted_card_number")
    val _columnIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
    val _columnIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
    val _columnIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<CardRoomDataModel> = mutableListOf()
    // step() moves to the next row and returns false once the rows run out, which ends the loop.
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
      // is_primary is read as a Long and passed on as stored; no Boolean conversion happens here.
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      // Arguments are positional, so their order must follow the constructor's parameters or
      // values land in the wrong fields.
      _item =
          CardRoomDataModel(_tmpId,_tmpProfileId,_tmpCardHolderName,_tmpEncryptedCardNumber,_tmpExpiryMonth,_tmpExpiryYear,_tmpCardType,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
