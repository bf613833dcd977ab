/*
 * Prepares the caller's SQL on the given connection, binds eight values by 1-based position and
 * runs it once. The id is bound last, so _sql must put its key placeholder eighth.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private fun updateCardById(
    _connection: SQLiteConnection,
    _sql: String,
    cardHolderName: String,
    encryptedCardNumber: String,
    expiryMonth: Long,
    expiryYear: Long,
    cardType: String,
    isPrimary: Long,
    updatedAt: Long,
    id: String,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, cardHolderName)
    _argIndex = 2
    _stmt.bindText(_argIndex, encryptedCardNumber)
    _argIndex = 3
    _stmt.bindLong(_argIndex, expiryMonth)
    _argIndex = 4
    _stmt.bindLong(_argIndex, expiryYear)
    _argIndex = 5
    _stmt.bindText(_argIndex, cardType)
    _argIndex = 6
    _stmt.bindLong(_argIndex, isPrimary)
    _argIndex = 7
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 8
    _stmt.bindText(_argIndex, id)
    _stmt.step()
  } finally {
    // Closing in finally releases the statement even when a bind or step throws. The connection
    // stays open for the caller.
    _stmt.close()
  }
}
