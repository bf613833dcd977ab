/*
 * Runs the given SQL once on a connection, with profileId bound to parameter 1 and cardId to
 * parameter 2.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal class PrimaryCardSelectionUpsert(
    private val sql: String,
    private val profileId: String,
    private val cardId: String,
) {
    suspend operator fun invoke(connection: SQLiteConnection) {
        val stmt = connection.prepare(sql)
        try {
            var argIndex = 1
            stmt.bindText(argIndex++, profileId)
            stmt.bindText(argIndex++, cardId)
            stmt.step()
        } finally {
            // Closing in finally frees the statement even if binding or stepping throws.
            stmt.close()
        }
    }
}
