/*
 * Runs a caller-supplied SQL query whose first placeholder receives one entity string, and turns
 * every returned row into a PendingChangeDataModel in the order the statement yields them. The
 * statement is prepared on the given connection, bound, read column by column, and closed before
 * the function returns or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel

public suspend fun selectByEntity(
	_connection: SQLiteConnection,
	_sql: String,
	entity: String,
): List<PendingChangeDataModel> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, entity)
		// Column positions are resolved by name once, before any row is read. A missing column
		// makes the lookup throw, so the query must select id, entity, operation, entity_id,
		// created_at and retry_count.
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
			// A NULL entity_id becomes null without calling the converter; any other value goes
			// through textToUuid, as id does.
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
