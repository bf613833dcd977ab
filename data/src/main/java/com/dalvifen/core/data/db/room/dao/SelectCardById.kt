/*
 * Fetches at most one card: it binds the given id into the caller's query, finds ten columns by
 * name, and builds a CardRoomDataModel from the first row only. It returns null when no row
 * matches. The statement is prepared, bound, stepped once and then closed, in that order.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel

public fun selectCardById(
  _connection: SQLiteConnection,
  sql: String,
  id: String,
): CardRoomDataModel? {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // SQLite numbers parameters from 1, so the id fills the first placeholder in sql, and it must
    // be bound before step executes the query.
    _stmt.bindText(_argIndex, id)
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
    val _result: CardRoomDataModel?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpProfileId: String
      _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
      val _tmpCardHolderName: String
      _tmpCardHolderName = _stmt.getText(_columnIndexOfCardHolderName)
      val _tmpEncryptedCardNumber: String
      // The stored text is passed to the model unchanged; nothing here transforms it.
      _tmpEncryptedCardNumber = _stmt.getText(_columnIndexOfEncryptedCardNumber)
      val _tmpExpiryMonth: Long
      // Expiry month and year are read as Long with no range check, so any stored integer reaches
      // the model.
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
      _result =
          CardRoomDataModel(_tmpId,_tmpProfileId,_tmpCardHolderName,_tmpEncryptedCardNumber,_tmpExpiryMonth,_tmpExpiryYear,_tmpCardType,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
    } else {
      _result = null
    }
    return _result
  } finally {
    // The finally block releases the statement on the null path, on the found path and on any
    // exception.
    _stmt.close()
  }
}
