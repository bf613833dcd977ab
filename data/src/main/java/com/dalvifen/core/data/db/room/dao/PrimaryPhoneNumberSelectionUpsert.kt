/*
 * Prepares the given SQL, binds profileId and then phoneNumberId as text parameters 1 and 2, and
 * steps it once.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal class PrimaryPhoneNumberSelectionUpsert(
    private val sql: String,
    private val profileId: String,
    private val phoneNumberId: String,
) {
    suspend operator fun invoke(connection: SQLiteConnection) {
        val stmt = connection.prepare(sql)
        try {
            var argIndex = 1
            stmt.bindText(argIndex++, profileId)
            stmt.bindText(argIndex++, phoneNumberId)
            // Only one step is taken, so any result rows after the first are never read.
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
