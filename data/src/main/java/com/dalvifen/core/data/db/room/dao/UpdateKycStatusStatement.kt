/*
 * Executes the caller's SQL once, binding kycStatus, updatedAt and id to placeholders 1, 2 and 3,
 * so the sql string must declare its placeholders in that order.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun updateKycStatusStatement(
    _connection: SQLiteConnection,
    sql: String,
    kycStatus: String,
    updatedAt: Long,
    id: String,
) {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, kycStatus)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
