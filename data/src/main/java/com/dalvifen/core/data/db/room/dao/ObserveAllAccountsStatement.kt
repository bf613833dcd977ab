/*
 * Runs a caller-supplied query with no parameters and turns each result row into an
 * AccountRoomDataModel, in the order SQLite returns them. Columns are read by fixed positions 0 to
 * 3, so the select list must follow that order. An empty result gives an empty list rather than
 * null, and the statement is closed even if a read fails.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel

/**
 * Get All accounts Record from Room
 *
 * @param connection SQLiteConnection
 */
internal suspend fun observeAllAccountsStatement(
    connection: SQLiteConnection,
    sql: String
): List<AccountRoomDataModel> {
    val stmt = connection.prepare(sql)
    try {
        val _cursorIndexOfId = 0
        val _cursorIndexOfActiveProfileId = 1
        val _cursorIndexOfCreatedAt = 2
        val _cursorIndexOfUpdatedAt = 3
        val _result = mutableListOf<AccountRoomDataModel>()
        // Each call to step moves to the next row and returns false after the last, which ends the
        // loop; three rows give a list of three models.
        while (stmt.step()) {
            val _item: AccountRoomDataModel
            val _tmpId: String
            _tmpId = stmt.getText(_cursorIndexOfId)
            val _tmpActiveProfileId: String?
            if (stmt.isNull(_cursorIndexOfActiveProfileId)) {
                // Only the active profile id is checked for NULL; the other three columns are read
                // directly.
                _tmpActiveProfileId = null
            } else {
                _tmpActiveProfileId = stmt.getText(_cursorIndexOfActiveProfileId)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(_cursorIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(_cursorIndexOfUpdatedAt)
            _item =
                AccountRoomDataModel(
                    _tmpId,
                    _tmpActiveProfileId,
                    _tmpCreatedAt,
                    _tmpUpdatedAt
                )
            _result.add(_item)
        }
        return _result
    } finally {
        stmt.close()
    }
}
