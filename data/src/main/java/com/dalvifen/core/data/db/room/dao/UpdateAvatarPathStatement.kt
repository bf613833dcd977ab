/*
 * Runs the caller's SQL once on the given connection, binding avatarPath to placeholder 1 and id
 * to placeholder 2, then closes the prepared statement.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun updateAvatarPathStatement(
    _connection: SQLiteConnection,
    sql: String,
    avatarPath: String?,
    id: String,
) {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        // A null avatarPath is bound as SQL NULL, because bindText accepts only a non-null String.
        if (avatarPath == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, avatarPath)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
