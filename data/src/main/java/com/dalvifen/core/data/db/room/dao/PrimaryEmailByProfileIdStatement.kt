/*
 * Looks up one email row for a profile. It binds the profile id to the first parameter, steps
 * once, and maps the first row into an EmailRoomDataModel, or returns null when there is none. As
 * in the other readers, the statement is closed in finally on every path.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel

public suspend fun selectPrimaryEmailByProfileId(
    connection: SQLiteConnection,
    sql: String,
    profileId: String
): EmailRoomDataModel? {
    val stmt = connection.prepare(sql)
    try {
        var _argIndex = 1
        stmt.bindText(_argIndex, profileId)
        // Each named column must be present in the result, or getColumnIndexOrThrow throws before
        // any row is read.
        val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
        val _columnIndexOfProfileId = getColumnIndexOrThrow(stmt, "profile_id")
        val _columnIndexOfEmailAddress = getColumnIndexOrThrow(stmt, "email_address")
        val _columnIndexOfIsVerified = getColumnIndexOrThrow(stmt, "is_verified")
        val _columnIndexOfIsPrimary = getColumnIndexOrThrow(stmt, "is_primary")
        val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
        val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
        val _result: EmailRoomDataModel?
        if (stmt.step()) {
            val _tmpId: String
            _tmpId = stmt.getText(_columnIndexOfId)
            val _tmpProfileId: String
            _tmpProfileId = stmt.getText(_columnIndexOfProfileId)
            val _tmpEmailAddress: String
            _tmpEmailAddress = stmt.getText(_columnIndexOfEmailAddress)
            // Both flags are read as raw Long values and passed to the model without conversion.
            val _tmpIsVerified: Long
            _tmpIsVerified = stmt.getLong(_columnIndexOfIsVerified)
            val _tmpIsPrimary: Long
            _tmpIsPrimary = stmt.getLong(_columnIndexOfIsPrimary)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
            _result =
                EmailRoomDataModel(_tmpId,_tmpProfileId,_tmpEmailAddress,_tmpIsVerified,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
            // This branch runs when the first step finds no row, so an unmatched profile id yields
            // null instead of an exception.
            _result = null
        }
        return _result
    } finally {
        stmt.close()
    }
}
