/*
 * Selects pending-change rows using one bound long, createdAt, as placeholder 1, and maps each row
 * to PendingChangeDataModel. The mapping matches selectAll: name-resolved columns, UUID conversion
 * for id and entity_id, and null kept for a NULL entity_id. For example, calling it with createdAt
 * = 500 binds 500 as the query's only argument.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel

public suspend fun selectBefore(
    connection: SQLiteConnection,
    sql: String,
    createdAt: Long,
): List<PendingChangeDataModel> {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        // Only index 1 is bound. Any further placeholder in the SQL receives no value from this
        // function.
        stmt.bindLong(argIndex, createdAt)
        // Column indexes come from the prepared statement's result columns, so resolving them
        // after binding does not change them.
        val idIndex = getColumnIndexOrThrow(stmt, "id")
        val entityIndex = getColumnIndexOrThrow(stmt, "entity")
        val operationIndex = getColumnIndexOrThrow(stmt, "operation")
        val entityIdIndex = getColumnIndexOrThrow(stmt, "entity_id")
        val createdAtIndex = getColumnIndexOrThrow(stmt, "created_at")
        val retryCountIndex = getColumnIndexOrThrow(stmt, "retry_count")
        val result = mutableListOf<PendingChangeDataModel>()
        while (stmt.step()) {
            val _tmpId = RoomPersistenceConverters.textToUuid(stmt.getText(idIndex))
            val _tmpEntity: String
            _tmpEntity = stmt.getText(entityIndex)
            val _tmpOperation: String
            _tmpOperation = stmt.getText(operationIndex)
            // The isNull check comes before getText so that a NULL entity_id stays null rather
            // than being read as text.
            val _tmp: String? = if (stmt.isNull(entityIdIndex)) null else stmt.getText(entityIdIndex)
            // let runs textToUuid only for non-null text, which keeps a null entity_id as a null
            // entityId.
            val _tmpEntityId = _tmp?.let { RoomPersistenceConverters.textToUuid(it) }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(createdAtIndex)
            val _tmpRetryCount: Long
            _tmpRetryCount = stmt.getLong(retryCountIndex)
            result.add(
                PendingChangeDataModel(
                    id = _tmpId,
                    entity = _tmpEntity,
                    operation = _tmpOperation,
                    entityId = _tmpEntityId,
                    createdAt = _tmpCreatedAt,
                    retryCount = _tmpRetryCount
                )
            )
        }
        return result
    } finally {
        // Closing in finally frees the statement after the return or after any exception thrown
        // while reading rows.
        stmt.close()
    }
}
