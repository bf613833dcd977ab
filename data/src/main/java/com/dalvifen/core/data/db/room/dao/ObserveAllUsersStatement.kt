/*
 * Runs a caller-supplied query with no parameters and maps each result row into a
 * UserRoomDataModel. Unlike the account readers, it finds columns by name before stepping, so the
 * select list may order them freely but must include all nine names, or setup throws before any
 * row is read. The six descriptive text fields keep SQL NULL as Kotlin null, an empty result
 * yields an empty list, and the statement is closed on every path.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel

/**
 * Get All User Record from Room
 *
 * @param connection SQLiteConnection
 */
internal suspend fun observeAllUsersStatement(
    connection: SQLiteConnection,
    sql: String
): List<UserRoomDataModel> {
    val stmt = connection.prepare(sql)
    try {
        // getColumnIndexOrThrow resolves each name to its position among the statement's result
        // columns, so a renamed or missing column fails here rather than partway through the rows.
        val _cursorIndexOfId = getColumnIndexOrThrow(stmt, "id")
        val _cursorIndexOfFirstName = getColumnIndexOrThrow(stmt, "first_name")
        val _cursorIndexOfLastName = getColumnIndexOrThrow(stmt, "last_name")
        val _cursorIndexOfGender = getColumnIndexOrThrow(stmt, "gender")
        val _cursorIndexOfPhoneNumber = getColumnIndexOrThrow(stmt, "phone_number")
        val _cursorIndexOfDateOfBirth = getColumnIndexOrThrow(stmt, "date_of_birth")
        val _cursorIndexOfAvatarPath = getColumnIndexOrThrow(stmt, "avatar_path")
        val _cursorIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
        val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
        val _result = mutableListOf<UserRoomDataModel>()
        // The indexes found above are reused for every row; step returns false once no rows
        // remain.
        while (stmt.step()) {
            val _item: UserRoomDataModel
            val _tmpId: String
            _tmpId = stmt.getText(_cursorIndexOfId)
            val _tmpFirstName: String?
            if (stmt.isNull(_cursorIndexOfFirstName)) {
                // Each nullable field checks isNull before reading, so a missing value stays null
                // instead of being read as text; last name, gender, phone number, date of birth
                // and avatar path follow the same pattern.
                _tmpFirstName = null
            } else {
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
                // Date of birth stays plain text; nothing here parses or checks its format.
                _tmpDateOfBirth = stmt.getText(_cursorIndexOfDateOfBirth)
            }
            val _tmpAvatarPath: String?
            if (stmt.isNull(_cursorIndexOfAvatarPath)) {
                _tmpAvatarPath = null
            } else {
                _tmpAvatarPath = stmt.getText(_cursorIndexOfAvatarPath)
            }
            val _tmpCreatedAt: Long
            // Both timestamps are read as Long with no null check, so the model always receives a
            // number for them.
            _tmpCreatedAt = stmt.getLong(_cursorIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(_cursorIndexOfUpdatedAt)
            _item =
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
            // Rows are appended in query order; this function adds no sorting or de-duplication.
            _result.add(_item)
        }
        return _result
    } finally {
        stmt.close()
    }
}
