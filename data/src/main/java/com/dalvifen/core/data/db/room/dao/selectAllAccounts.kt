/*
 * Runs a caller-supplied query with no parameters and collects every result row into a list of
 * AccountRoomDataModel, in the order the query returns them. It reads rows the same way as
 * selectAccountById, by fixed position, so both functions rely on the same select order.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel

internal suspend fun selectAllAccounts(connection: SQLiteConnection, sql: String):
		List<AccountRoomDataModel> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// Columns are read by position, in the query's select order.
		val _columnIndexOfId: Int = 0
		val _columnIndexOfActiveProfileId: Int = 1
		val _columnIndexOfCreatedAt: Int = 2
		val _columnIndexOfUpdatedAt: Int = 3
		val _result: MutableList<AccountRoomDataModel> = mutableListOf()
		// Each step advances one row and returns false after the last, so an empty result gives an
		// empty list rather than null.
		while (_stmt.step()) {
			val _item: AccountRoomDataModel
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
			_item = AccountRoomDataModel(_tmpId,_tmpActiveProfileId,_tmpCreatedAt,_tmpUpdatedAt)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
