/*
 * Runs a caller-supplied query with no parameters and turns each row into a UserRoomDataModel,
 * returning the rows in query order. Unlike the account readers, it looks columns up by name once,
 * before stepping, so the query may list them in any order or add extra ones. A missing column
 * throws before any row is read. Id and the two timestamps are read directly, while the six text
 * fields turn SQL NULL into Kotlin null.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel

internal suspend fun selectAllUsers(connection: SQLiteConnection, sql: String): List<UserRoomDataModel> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// The lookup runs once per statement rather than once per row, and throws if the query
		// does not return a column with this exact name.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "first_name")
		val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "last_name")
		val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
		val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
		val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "date_of_birth")
		val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
		val _result: MutableList<UserRoomDataModel> = mutableListOf()
		// An empty result leaves the loop at once and returns an empty list.
		while (_stmt.step()) {
			val _item: UserRoomDataModel
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpFirstName: String?
			if (_stmt.isNull(_columnIndexOfFirstName)) {
				_tmpFirstName = null
			} else {
				_tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
			}
			val _tmpLastName: String?
			if (_stmt.isNull(_columnIndexOfLastName)) {
				_tmpLastName = null
			} else {
				_tmpLastName = _stmt.getText(_columnIndexOfLastName)
			}
			val _tmpGender: String?
			if (_stmt.isNull(_columnIndexOfGender)) {
				_tmpGender = null
			} else {
				_tmpGender = _stmt.getText(_columnIndexOfGender)
			}
			val _tmpPhoneNumber: String?
			if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
				_tmpPhoneNumber = null
			} else {
				_tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
			}
			val _tmpDateOfBirth: String?
			if (_stmt.isNull(_columnIndexOfDateOfBirth)) {
				_tmpDateOfBirth = null
			} else {
				_tmpDateOfBirth = _stmt.getText(_columnIndexOfDateOfBirth)
			}
			val _tmpAvatarPath: String?
			if (_stmt.isNull(_columnIndexOfAvatarPath)) {
				_tmpAvatarPath = null
			} else {
				_tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
			}
			// The timestamps are read as 64-bit integers with no null check.
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			// The constructor arguments are positional, so their order must match
			// UserRoomDataModel's parameter order.
			_item =
					UserRoomDataModel(_tmpId,_tmpFirstName,_tmpLastName,_tmpGender,_tmpPhoneNumber,_tmpDateOfBirth,_tmpAvatarPath,_tmpCreatedAt,_tmpUpdatedAt)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
