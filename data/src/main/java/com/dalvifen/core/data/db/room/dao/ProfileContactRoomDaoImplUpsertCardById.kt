/*
 * Binds ten values to the caller's SQL and runs it once. Unlike the update helpers, id and
 * profileId lead at positions 1 and 2, and createdAt is bound alongside updatedAt, so _sql must
 * list its placeholders in exactly this order.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private fun upsertCardById(
    _connection: SQLiteConnection,
    _sql: String,
    id: String,
    profileId: String,
    cardHolderName: String,
    encryptedCardNumber: String,
    expiryMonth: Long,
    expiryYear: Long,
    cardType: String,
    isPrimary: Long,
    createdAt: Long,
    updatedAt: Long,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    _argIndex = 2
    _stmt.bindText(_argIndex, profileId)
    _argIndex = 3
    _stmt.bindText(_argIndex, cardHolderName)
    _argIndex = 4
    _stmt.bindText(_argIndex, encryptedCardNumber)
    _argIndex = 5
    _stmt.bindLong(_argIndex, expiryMonth)
    _argIndex = 6
    _stmt.bindLong(_argIndex, expiryYear)
    _argIndex = 7
    _stmt.bindText(_argIndex, cardType)
    _argIndex = 8
    _stmt.bindLong(_argIndex, isPrimary)
    _argIndex = 9
    _stmt.bindLong(_argIndex, createdAt)
    _argIndex = 10
    _stmt.bindLong(_argIndex, updatedAt)
    // One step executes the statement; its result is ignored and the finally block closes it.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
