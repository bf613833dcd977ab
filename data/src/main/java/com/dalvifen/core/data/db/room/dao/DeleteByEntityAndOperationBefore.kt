/*
 * Runs a caller-supplied write statement after binding entity, operation and createdAt to
 * placeholders 1, 2 and 3, then closes the statement.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

public suspend fun deleteByEntityAndOperationBefore(
    connection: SQLiteConnection,
    sql: String,
    entity: String,
    operation: String,
    createdAt: Long,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        stmt.bindText(argIndex, entity)
        argIndex = 2
        stmt.bindText(argIndex, operation)
        argIndex = 3
        stmt.bindLong(argIndex, createdAt)
        // A single step executes the statement, and its boolean result is ignored.
        stmt.step()
    } finally {
        stmt.close()
    }
}
