/*
 * Runs a caller-supplied query with one text parameter and maps at most the first result row into
 * an AccountRoomDataModel, returning null when no row comes back. Columns are read by fixed
 * position, so the SQL must select id, active profile id, created at and updated at in that order.
 * The statement is closed on every path, including when a read throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel

/**
 * Get account Record from Room based on id
 *
 * @param connection SQLiteConnection
 */
internal suspend fun observeAccountByIdStatement(connection: SQLiteConnection, sql: String, id: String): AccountRoomDataModel? {
    val stmt = connection.prepare(sql)
    try {
        val argIndex = 1
        // SQLite parameters are numbered from 1, so this binds id to the first placeholder in sql.
        stmt.bindText(argIndex, id)
        val _cursorIndexOfId = 0
        val _cursorIndexOfActiveProfileId = 1
        val _cursorIndexOfCreatedAt = 2
        val _cursorIndexOfUpdatedAt = 3
        val _result: AccountRoomDataModel?
        if (stmt.step()) {
            val _tmpId: String
            _tmpId = stmt.getText(_cursorIndexOfId)
            val _tmpActiveProfileId: String?
            if (stmt.isNull(_cursorIndexOfActiveProfileId)) {
                // A SQL NULL active profile id becomes Kotlin null; id and both timestamps are
                // read with no null check.
                _tmpActiveProfileId = null
            } else {
                _tmpActiveProfileId = stmt.getText(_cursorIndexOfActiveProfileId)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(_cursorIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(_cursorIndexOfUpdatedAt)
            _result =
                AccountRoomDataModel(
                    _tmpId,
                    _tmpActiveProfileId,
                    _tmpCreatedAt,
                    _tmpUpdatedAt
                )
        } else {
            // When no row matches, step returns false and the function returns null, so an unknown
            // id is not an error; any rows after the first are never read.
            _result = null
        }
        return _result
    } finally {
        stmt.close()
    }
}
