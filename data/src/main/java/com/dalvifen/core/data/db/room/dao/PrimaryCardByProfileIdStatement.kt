/*
 * Reads at most one card row for a profile. The query runs with the profile id bound, and only the
 * first row, if there is one, is mapped into a CardRoomDataModel; any further rows are ignored.
 * Column indexes are resolved by name before stepping, and the statement is closed on every exit
 * path.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel

public suspend fun selectPrimaryCardByProfileId(
    connection: SQLiteConnection,
    sql: String,
    profileId: String
): CardRoomDataModel? {
    val stmt = connection.prepare(sql)
    try {
        var _argIndex = 1
        stmt.bindText(_argIndex, profileId)
        val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
        val _columnIndexOfProfileId = getColumnIndexOrThrow(stmt, "profile_id")
        val _columnIndexOfCardHolderName = getColumnIndexOrThrow(stmt, "card_holder_name")
        // The card number is read as the stored text and passed on unchanged; no decryption
        // happens here.
        val _columnIndexOfEncryptedCardNumber = getColumnIndexOrThrow(stmt,
            "encrypted_card_number")
        // Expiry month and year are read as integers through getLong, with no range check on their
        // values.
        val _columnIndexOfExpiryMonth = getColumnIndexOrThrow(stmt, "expiry_month")
        val _columnIndexOfExpiryYear = getColumnIndexOrThrow(stmt, "expiry_year")
        val _columnIndexOfCardType = getColumnIndexOrThrow(stmt, "card_type")
        val _columnIndexOfIsPrimary = getColumnIndexOrThrow(stmt, "is_primary")
        val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
        val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
        val _result: CardRoomDataModel?
        if (stmt.step()) {
            val _tmpId: String
            _tmpId = stmt.getText(_columnIndexOfId)
            val _tmpProfileId: String
            _tmpProfileId = stmt.getText(_columnIndexOfProfileId)
            val _tmpCardHolderName: String
            _tmpCardHolderName = stmt.getText(_columnIndexOfCardHolderName)
            val _tmpEncryptedCardNumber: String
            _tmpEncryptedCardNumber = stmt.getText(_columnIndexOfEncryptedCardNumber)
            val _tmpExpiryMonth: Long
            _tmpExpiryMonth = stmt.getLong(_columnIndexOfExpiryMonth)
            val _tmpExpiryYear: Long
            _tmpExpiryYear = stmt.getLong(_columnIndexOfExpiryYear)
            val _tmpCardType: String
            _tmpCardType = stmt.getText(_columnIndexOfCardType)
            val _tmpIsPrimary: Long
            _tmpIsPrimary = stmt.getLong(_columnIndexOfIsPrimary)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
            _result =
                CardRoomDataModel(_tmpId,_tmpProfileId,_tmpCardHolderName,_tmpEncryptedCardNumber,_tmpExpiryMonth,_tmpExpiryYear,_tmpCardType,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
            // When no row matches, the result is null, so callers must handle a profile that has
            // no matching card.
            _result = null
        }
        return _result
    } finally {
        // Closing in finally releases the statement even when a column read or the constructor
        // throws.
        stmt.close()
    }
}
