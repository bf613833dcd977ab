/*
 * Runs the caller's SQL once with three positional arguments: the nullable active profile id, the
 * update timestamp and the row id. The statement is closed in finally.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun updateAccountWrite(
    connection: SQLiteConnection,
    sql: String,
    activeProfileId: String?,
    updatedAt: Long,
    id: String,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        // A null binds SQL NULL instead of skipping index 1, so the timestamp and id stay at
        // positions 2 and 3.
        if (activeProfileId == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, activeProfileId)
        argIndex = 2
        stmt.bindLong(argIndex, updatedAt)
        argIndex = 3
        stmt.bindText(argIndex, id)
        stmt.step()
    } finally {
        stmt.close()
    }
}
