/*
 * Binds one app user record to the caller's SQL as eleven positional parameters and runs it once
 * on the given connection. Parameters 1 to 4 are required text, 5 to 9 are optional text, and 10
 * and 11 are the two timestamps bound as integers. The SQL must list its placeholders in exactly
 * this order. The statement is closed in finally, so it is released even if a bind or the step
 * throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

// ─── AppRoomDao — suspend upsert of app user data ─────────────────────────────

public suspend fun upsertAppUserData(connection: SQLiteConnection, sql: kotlin.String, id: kotlin.String, profileId: kotlin.String, appId: kotlin.String, userId: kotlin.String, firstName: kotlin.String?, lastName: kotlin.String?, emailAddress: kotlin.String?, phoneNumber: kotlin.String?, gender: kotlin.String?, createdAt: kotlin.Long, updatedAt: kotlin.Long): kotlin.Unit {
    val _stmt = connection.prepare(sql)
    try {
        var _argIndex = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 3
        _stmt.bindText(_argIndex, appId)
        _argIndex = 4
        _stmt.bindText(_argIndex, userId)
        _argIndex = 5
        // A null optional field is bound with bindNull rather than bindText, so a missing first
        // name is stored as SQL NULL, not as text.
        if (firstName == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, firstName)
        }
        _argIndex = 6
        if (lastName == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, lastName)
        }
        _argIndex = 7
        if (emailAddress == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, emailAddress)
        }
        _argIndex = 8
        if (phoneNumber == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, phoneNumber)
        }
        _argIndex = 9
        if (gender == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, gender)
        }
        _argIndex = 10
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 11
        _stmt.bindLong(_argIndex, updatedAt)
        // step() runs the statement once, and no row is read back from it.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
