package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

/**
 * Delete User Record from Room based on id
 *
 * @param connection SQLiteConnection
 */
internal suspend fun deleteUserByIdStatement(connection: SQLiteConnection, sql: String, id: String) {
    // The statement is closed in finally, so it is released even when binding or stepping throws.
    val stmt = connection.prepare(sql)
    try {
        val argIndex = 1
        stmt.bindText(argIndex, id)
        stmt.step()
    } finally {
        stmt.close()
    }
}
