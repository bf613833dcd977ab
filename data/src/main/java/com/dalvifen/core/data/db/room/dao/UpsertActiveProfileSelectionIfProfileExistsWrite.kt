/*
 * Binds the account id, the profile id and the account id again into the caller's SQL. It steps
 * once and closes the statement in finally.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun upsertActiveProfileSelectionIfProfileExistsWrite(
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
        argIndex = 3
        // The SQL needs the account id a second time at placeholder 3, so the same value is bound
        // again.
        stmt.bindText(argIndex, accountId)
        stmt.step()
    } finally {
        stmt.close()
    }
}
