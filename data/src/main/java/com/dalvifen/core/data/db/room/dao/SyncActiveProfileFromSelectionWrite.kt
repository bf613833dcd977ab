/*
 * Runs one write with the caller's SQL, binding the update timestamp at 1 and the account id at 2.
 * It steps the statement once and closes it in finally, even when binding or stepping throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun syncActiveProfileFromSelectionWrite(
    connection: SQLiteConnection,
    sql: String,
    updatedAt: Long,
    accountId: String,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        stmt.bindLong(argIndex, updatedAt)
        argIndex = 2
        stmt.bindText(argIndex, accountId)
        stmt.step()
    } finally {
        stmt.close()
    }
}
