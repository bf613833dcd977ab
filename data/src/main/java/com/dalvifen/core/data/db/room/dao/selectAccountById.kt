/*
 * Runs a caller-supplied query with one text parameter and maps only the first result row into an
 * AccountRoomDataModel, returning null when no row comes back. Columns are read by fixed position,
 * so the query must select id, active profile id, created-at and updated-at first, in that order.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel

internal suspend fun selectAccountById(
	connection: SQLiteConnection,
	sql: String,
	id: String,
): AccountRoomDataModel? {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		// Placeholders count from 1 while result columns count from 0, so the id fills the first
		// placeholder.
		_stmt.bindText(_argIndex, id)
		// Columns are read by position, in the query's select order.
		val _columnIndexOfId: Int = 0
		val _columnIndexOfActiveProfileId: Int = 1
		val _columnIndexOfCreatedAt: Int = 2
		val _columnIndexOfUpdatedAt: Int = 3
		val _result: AccountRoomDataModel?
		if (_stmt.step()) {
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpActiveProfileId: String?
			if (_stmt.isNull(_columnIndexOfActiveProfileId)) {
				_tmpActiveProfileId = null
			} else {
				_tmpActiveProfileId = _stmt.getText(_columnIndexOfActiveProfileId)
			}
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			_result = AccountRoomDataModel(_tmpId,_tmpActiveProfileId,_tmpCreatedAt,_tmpUpdatedAt)
		} else {
			_result = null
		}
		return _result
	} finally {
		// Closing in finally releases the statement even when binding or reading throws.
		_stmt.close()
	}
}
