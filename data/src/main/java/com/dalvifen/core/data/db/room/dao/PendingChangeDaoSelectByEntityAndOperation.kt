/*
 * Queries pending changes filtered by an entity and an operation string, which are bound to the
 * first and second placeholders of the supplied SQL, and builds a PendingChangeDataModel for each
 * row. The prepared statement is closed in a finally block, so it is released whether the loop
 * finishes or a read or conversion throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel

public suspend fun selectByEntityAndOperation(
	_connection: SQLiteConnection,
	_sql: String,
	entity: String,
	operation: String,
): List<PendingChangeDataModel> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		// Parameters are bound by position. With WHERE entity = ? AND operation = ?, entity "note"
		// goes to index 1 and operation "delete" to index 2. Swapping the two calls would filter
		// each column on the other's value.
		_stmt.bindText(_argIndex, entity)
		_argIndex = 2
		_stmt.bindText(_argIndex, operation)
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
		val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
		val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
		val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
		val _result: MutableList<PendingChangeDataModel> = mutableListOf()
		// step() advances one row per call and returns false after the last row, so a query with
		// no matches returns an empty list rather than null.
		while (_stmt.step()) {
			val _item: PendingChangeDataModel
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
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
