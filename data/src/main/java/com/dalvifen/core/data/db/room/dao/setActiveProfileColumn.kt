/*
 * Executes a statement with three parameters, binding profile id, update time and account id to
 * placeholders 1, 2 and 3. A null profile id binds SQL NULL.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun setActiveProfileColumn(
	connection: SQLiteConnection,
	sql: String,
	profileId: String?,
	updatedAt: Long,
	accountId: String,
) {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		if (profileId == null) {
			_stmt.bindNull(_argIndex)
		} else {
			_stmt.bindText(_argIndex, profileId)
		}
		_argIndex = 2
		_stmt.bindLong(_argIndex, updatedAt)
		_argIndex = 3
		_stmt.bindText(_argIndex, accountId)
		_stmt.step()
	} finally {
		_stmt.close()
	}
}
