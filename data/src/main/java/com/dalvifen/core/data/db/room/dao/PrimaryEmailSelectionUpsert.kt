/*
 * Executes the supplied SQL once on a connection, with profileId and emailId bound as text to its
 * first two parameters.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal class PrimaryEmailSelectionUpsert(
    private val sql: String,
    private val profileId: String,
    private val emailId: String,
) {
    suspend operator fun invoke(connection: SQLiteConnection) {
        val stmt = connection.prepare(sql)
        try {
            // Parameter indexes start at 1, as SQLite requires.
            var argIndex = 1
            stmt.bindText(argIndex++, profileId)
            stmt.bindText(argIndex++, emailId)
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
