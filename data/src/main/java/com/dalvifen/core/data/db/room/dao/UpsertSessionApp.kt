/*
 * Runs the caller's SQL once with eight positional parameters for an app in a session. The id,
 * name, optional icon URL, website URL and profile id go in as text, then three timestamps as
 * integers. The statement is closed in finally, so a failed bind or step still releases it.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

// ─── AppRoomDao — suspend upsert of a session app ─────────────────────────────

public suspend fun upsertSessionApp(connection: SQLiteConnection, sql: kotlin.String, id: kotlin.String, name: kotlin.String, iconUrl: kotlin.String?, websiteUrl: kotlin.String, profileId: kotlin.String, lastAccessed: kotlin.Long, createdAt: kotlin.Long, updatedAt: kotlin.Long): kotlin.Unit {
    val _stmt = connection.prepare(sql)
    try {
        var _argIndex = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        _argIndex = 3
        // Only iconUrl may be missing; when it is null, slot 3 is bound as SQL NULL.
        if (iconUrl == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, iconUrl)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, websiteUrl)
        _argIndex = 5
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 6
        _stmt.bindLong(_argIndex, lastAccessed)
        _argIndex = 7
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 8
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
