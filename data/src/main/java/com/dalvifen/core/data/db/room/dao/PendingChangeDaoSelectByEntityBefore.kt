/*
 * Reads pending changes for one entity, further filtered by a createdAt value bound as the second
 * parameter, and returns them as a list of PendingChangeDataModel. Binding, column lookup, the row
 * loop and closing the statement run in a fixed order, and both parameters are bound before step()
 * first runs.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel

public suspend fun selectByEntityBefore(
	_connection: SQLiteConnection,
	_sql: String,
	entity: String,
	createdAt: Long,
): List<PendingChangeDataModel> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, entity)
		_argIndex = 2
		_stmt.bindLong(_argIndex, createdAt)
		// Indexes come from the prepared statement's own result columns, so they stay correct
		// whatever order _sql lists the six columns in. For example, if entity_id were selected
		// fourth, its index would be 3.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
		val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
		val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
		val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
		val _result: MutableList<PendingChangeDataModel> = mutableListOf()
		while (_stmt.step()) {
			val _item: PendingChangeDataModel
			// id is always converted. entity_id is converted only when it is not NULL, so entityId
			// may be null while id is always filled.
			val _tmpId = RoomPersistenceConverters.textToUuid(_stmt.getText(_columnIndexOfId))
			val _tmpEntity: String
			_tmpEntity = _stmt.getText(_columnIndexOfEntity)
			val _tmpOperation: String
			_tmpOperation = _stmt.getText(_columnIndexOfOperation)
			val _tmpEntityId = if (_stmt.isNull(_columnIndexOfEntityId)) null
					else RoomPersistenceConverters.textToUuid(_stmt.getText(_columnIndexOfEntityId))
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpRetryCount: Long
			_tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount)
			_item = PendingChangeDataModel(
					id = _tmpId,
					entity = _tmpEntity,
					operation = _tmpOperation,
					entityId = _tmpEntityId,
					createdAt = _tmpCreatedAt,
					retryCount = _tmpRetryCount,
			)
			// Rows are appended in step order, so the list keeps whatever ORDER BY the query
			// gives. Without one, the order is whatever SQLite returns.
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
