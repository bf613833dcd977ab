/*
 * Runs a caller-supplied query filtered by one profile id and maps each result row to a
 * CardRoomDataModel, in the order the statement yields the rows. The id is bound first, then the
 * column positions are resolved by name, and each step reads one row by those positions. The
 * finally block closes the statement on a return and on any throw, including a failed column
 * lookup. No matching rows gives an empty list.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel

// Reads all card rows bound to the given profile id.
@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
internal suspend fun observeCardsByProfileIdQuery(_connection: SQLiteConnection, sql: String, profileId: String): List<CardRoomDataModel> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // SQLite parameters count from 1, so profileId fills the first placeholder in sql, and the
    // query must contain that placeholder.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    // Lookups throw if a named column is missing from the result, so sql must select all ten
    // columns, in any order.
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
      // The flag and the timestamps are read as Long values and kept as stored, with no
      // conversion.
      val _tmpIsPrimary: Long
      _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      // Constructor arguments are positional; their order has to follow the constructor's
      // parameter order.
      _item = CardRoomDataModel(_tmpId,_tmpProfileId,_tmpCardHolderName,_tmpEncryptedCardNumber,_tmpExpiryMonth,_tmpExpiryYear,_tmpCardType,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
