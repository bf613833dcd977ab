/*
 * Binds the id, the nullable active profile id and the created and updated timestamps at positions
 * 1 to 4 of the caller's SQL. It steps once and closes the statement in finally.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun upsertAccountByIdWrite(
    connection: SQLiteConnection,
    sql: String,
    id: String,
    activeProfileId: String?,
    createdAt: Long,
    updatedAt: Long,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        stmt.bindText(argIndex, id)
        argIndex = 2
        // A null binds SQL NULL at index 2, which keeps createdAt at 3 and updatedAt at 4.
        if (activeProfileId == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, activeProfileId)
        argIndex = 3
        stmt.bindLong(argIndex, createdAt)
        argIndex = 4
        stmt.bindLong(argIndex, updatedAt)
        stmt.step()
    } finally {
        stmt.close()
    }
}
