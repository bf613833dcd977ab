/*
 * Maps rows from a query filtered by entity, operation and a createdAt number into
 * PendingChangeDataModel objects. All three parameters are bound by position before column indexes
 * are resolved and the rows are stepped through. How createdAt restricts the rows is set entirely
 * by the caller's SQL.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel

public suspend fun selectByEntityAndOperationBefore(
	_connection: SQLiteConnection,
	_sql: String,
	entity: String,
	operation: String,
	createdAt: Long,
): List<PendingChangeDataModel> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, entity)
		_argIndex = 2
		_stmt.bindText(_argIndex, operation)
		_argIndex = 3
		// createdAt is bound as a 64-bit integer, so it fills the query's third placeholder; the
		// value is passed in unchanged.
		_stmt.bindLong(_argIndex, createdAt)
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
		val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
		val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
		val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
		val _result: MutableList<PendingChangeDataModel> = mutableListOf()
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
			// created_at and retry_count are read as Long with no null check. Each row keeps its
			// own stored created_at rather than the bound createdAt.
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
		// This close runs on the normal return and on any exception from binding, column lookup or
		// conversion, so the prepared statement is not left open on the connection.
		_stmt.close()
	}
}
