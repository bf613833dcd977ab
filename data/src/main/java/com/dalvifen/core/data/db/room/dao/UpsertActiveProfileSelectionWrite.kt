/*
 * Binds the account id at 1 and the profile id at 2 into the caller's SQL. It steps once and
 * closes the statement in finally, even on failure.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun upsertActiveProfileSelectionWrite(
    connection: SQLiteConnection,
    sql: String,
    accountId: String,
    profileId: String,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        stmt.bindText(argIndex, accountId)
        argIndex = 2
        stmt.bindText(argIndex, profileId)
        stmt.step()
    } finally {
        stmt.close()
    }
}
