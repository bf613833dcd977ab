/*
 * Runs a caller-supplied query with one text parameter and maps the first result row into a
 * UserRoomDataModel, or returns null when there is none. Columns are found by name after binding
 * and before stepping, so all nine named columns must be in the select list, in any order. The six
 * descriptive text fields map SQL NULL to Kotlin null while id and timestamps are read directly,
 * and the statement is closed whether the lookup succeeds, finds nothing or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel

/**
 * Get User Record from Room based on id
 *
 * @param connection SQLiteConnection
 */
internal suspend fun observeUserByIdStatement(
    connection: SQLiteConnection,
    sql: String,
    id: String
): UserRoomDataModel? {
    val stmt = connection.prepare(sql)
    try {
        val argIndex = 1
        // Parameter indexes start at 1, so the id fills the first placeholder in sql.
        stmt.bindText(argIndex, id)
        // A missing column name throws here, before step runs the query, so a bad select list
        // fails the same way whether or not the id exists.
        val _cursorIndexOfId = getColumnIndexOrThrow(stmt, "id")
        val _cursorIndexOfFirstName = getColumnIndexOrThrow(stmt, "first_name")
        val _cursorIndexOfLastName = getColumnIndexOrThrow(stmt, "last_name")
        val _cursorIndexOfGender = getColumnIndexOrThrow(stmt, "gender")
        val _cursorIndexOfPhoneNumber = getColumnIndexOrThrow(stmt, "phone_number")
        val _cursorIndexOfDateOfBirth = getColumnIndexOrThrow(stmt, "date_of_birth")
        val _cursorIndexOfAvatarPath = getColumnIndexOrThrow(stmt, "avatar_path")
        val _cursorIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
        val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
        val _result: UserRoomDataModel?
        if (stmt.step()) {
            val _tmpId: String
            // Id is read without an isNull check because the model's first field is non-null.
            _tmpId = stmt.getText(_cursorIndexOfId)
            val _tmpFirstName: String?
            if (stmt.isNull(_cursorIndexOfFirstName)) {
                _tmpFirstName = null
            } else {
                // First name is read only when not NULL; the following text fields up to avatar
                // path repeat this check.
                _tmpFirstName = stmt.getText(_cursorIndexOfFirstName)
            }
            val _tmpLastName: String?
            if (stmt.isNull(_cursorIndexOfLastName)) {
                _tmpLastName = null
            } else {
                _tmpLastName = stmt.getText(_cursorIndexOfLastName)
            }
            val _tmpGender: String?
            if (stmt.isNull(_cursorIndexOfGender)) {
                _tmpGender = null
            } else {
                _tmpGender = stmt.getText(_cursorIndexOfGender)
            }
            val _tmpPhoneNumber: String?
            if (stmt.isNull(_cursorIndexOfPhoneNumber)) {
                _tmpPhoneNumber = null
            } else {
                _tmpPhoneNumber = stmt.getText(_cursorIndexOfPhoneNumber)
            }
            val _tmpDateOfBirth: String?
            if (stmt.isNull(_cursorIndexOfDateOfBirth)) {
                _tmpDateOfBirth = null
            } else {
                _tmpDateOfBirth = stmt.getText(_cursorIndexOfDateOfBirth)
            }
            val _tmpAvatarPath: String?
            if (stmt.isNull(_cursorIndexOfAvatarPath)) {
                _tmpAvatarPath = null
            } else {
                _tmpAvatarPath = stmt.getText(_cursorIndexOfAvatarPath)
            }
            val _tmpCreatedAt: Long
            // Timestamps are read as Long directly, so the model always gets a number for them.
            _tmpCreatedAt = stmt.getLong(_cursorIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(_cursorIndexOfUpdatedAt)
            _result =
                UserRoomDataModel(
                    _tmpId,
                    _tmpFirstName,
                    _tmpLastName,
                    _tmpGender,
                    _tmpPhoneNumber,
                    _tmpDateOfBirth,
                    _tmpAvatarPath,
                    _tmpCreatedAt,
                    _tmpUpdatedAt
                )
        } else {
            // A missing user gives null rather than an exception; only the first matching row is
            // ever read.
            _result = null
        }
        return _result
    } finally {
        stmt.close()
    }
}
