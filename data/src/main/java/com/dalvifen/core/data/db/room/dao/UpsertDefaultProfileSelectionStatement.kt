/*
 * Executes the caller's SQL once, binding accountId to placeholder 1 and profileId to placeholder
 * 2, both as non-null text, then closes the statement even if execution fails.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun upsertDefaultProfileSelectionStatement(
    _connection: SQLiteConnection,
    sql: String,
    accountId: String,
    profileId: String,
) {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, profileId)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
