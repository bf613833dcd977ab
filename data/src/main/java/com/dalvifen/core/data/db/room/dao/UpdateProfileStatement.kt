/*
 * Executes the caller's SQL once with ten positional parameters: name, six nullable profile
 * fields, kycStatus, updatedAt and id, bound as 1 through 10 in that order. An absent optional
 * field is written as SQL NULL rather than skipped, so the parameter count stays fixed at ten.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun updateProfileStatement(
    _connection: SQLiteConnection,
    sql: String,
    name: String,
    firstName: String?,
    lastName: String?,
    gender: String?,
    dateOfBirth: String?,
    avatarPath: String?,
    avatarUrl: String?,
    kycStatus: String,
    updatedAt: Long,
    id: String,
) {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        // Indexes 2 to 7 repeat this null-or-text pattern, so reordering a column in the sql means
        // moving its binding block and renumbering every block after it.
        if (firstName == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, firstName)
        }
        _argIndex = 3
        if (lastName == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, lastName)
        }
        _argIndex = 4
        if (gender == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, gender)
        }
        _argIndex = 5
        if (dateOfBirth == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, dateOfBirth)
        }
        _argIndex = 6
        if (avatarPath == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, avatarPath)
        }
        _argIndex = 7
        if (avatarUrl == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, avatarUrl)
        }
        _argIndex = 8
        _stmt.bindText(_argIndex, kycStatus)
        _argIndex = 9
        // updatedAt is bound as an integer, and id goes last at index 10, so the sql's final
        // placeholder must take id.
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 10
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        // Closing in finally releases the prepared statement even when a bind or step throws.
        _stmt.close()
    }
}
