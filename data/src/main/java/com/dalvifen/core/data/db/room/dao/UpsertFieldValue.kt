/*
 * Runs the caller's SQL once with seven positional parameters for a profile's field value: six
 * text values, then isCustom as an integer. The statement is closed in finally whether or not the
 * step succeeds.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

// ─── AppRoomDao — suspend upsert of a field value ─────────────────────────────

public suspend fun upsertFieldValue(connection: SQLiteConnection, sql: kotlin.String, profileId: kotlin.String, appId: kotlin.String, name: kotlin.String, title: kotlin.String, type: kotlin.String, fieldValue: kotlin.String, isCustom: kotlin.Long): kotlin.Unit {
    val _stmt = connection.prepare(sql)
    try {
        var _argIndex = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, appId)
        _argIndex = 3
        _stmt.bindText(_argIndex, name)
        _argIndex = 4
        _stmt.bindText(_argIndex, title)
        _argIndex = 5
        _stmt.bindText(_argIndex, type)
        _argIndex = 6
        _stmt.bindText(_argIndex, fieldValue)
        _argIndex = 7
        // No parameter is nullable, so every placeholder gets a value, and isCustom is bound as an
        // integer unchanged.
        _stmt.bindLong(_argIndex, isCustom)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
