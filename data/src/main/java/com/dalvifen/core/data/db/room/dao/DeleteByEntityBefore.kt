/*
 * Binds entity to placeholder 1 and createdAt to placeholder 2 of the given SQL, then executes it
 * once. The finally block closes the statement even if binding or stepping throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

public suspend fun deleteByEntityBefore(
    connection: SQLiteConnection,
    sql: String,
    entity: String,
    createdAt: Long,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        stmt.bindText(argIndex, entity)
        argIndex = 2
        stmt.bindLong(argIndex, createdAt)
        stmt.step()
    } finally {
        stmt.close()
    }
}
