/*
 * Runs a given SQL query on a SQLite connection, binds each profile id as a text argument, and
 * turns every result row into a CardRoomDataModel. Column positions are found by name once, before
 * any row is read, so the query may list its columns in any order as long as all ten names are
 * present. The prepared statement is closed in a finally block on both the normal and the throwing
 * path.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel

@Suppress(
  names = ["unchecked", "cast", "RedundantVisibilityModifier", "UNCHECKED_CAST", "LocalVariableName",
      "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER"],
)
public fun selectCardsForProfiles(
  connection: SQLiteConnection,
  sql: String,
  profileIds: List<String>,
): List<CardRoomDataModel> {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // Placeholders are numbered from 1, so for profileIds ["p1", "p2"] the loop binds "p1" to 1
    // and "p2" to 2. The sql must hold one placeholder per id, and an empty list binds nothing.
    var _argIndex: Int = 1
    for (_item: String in profileIds) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    // Each lookup throws if the query's result lacks that column name, so a missing column fails
    // before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
    val _columnIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt,
        "card_holder_name")
    val _columnIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
        "encrypted_card_number")
    val _columnIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt,
        "expiry_month")
    val _columnIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt,
        "expiry_year")
    val _columnIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
    val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<CardRoomDataModel> = mutableListOf()
    // step moves to the next row and returns false once none are left, so an empty result gives an
    // empty list.
    while (_stmt.step()) {
      val _item_1: CardRoomDataModel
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
      // Arguments reach the constructor by position, in the same order the columns were read
      // above.
      _item_1 =
          CardRoomDataModel(_tmpId,_tmpProfileId,_tmpCardHolderName,_tmpEncryptedCardNumber,_tmpExpiryMonth,_tmpExpiryYear,_tmpCardType,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item_1)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
