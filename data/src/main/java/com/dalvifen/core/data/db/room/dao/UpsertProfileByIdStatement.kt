/*
 * Executes the caller's SQL once with thirteen positional parameters: id, accountId and name, six
 * nullable fields, kycStatus, then isDefault, createdAt and updatedAt as integers. The parameter
 * order differs from updateProfileStatement. Here id is first rather than last, and accountId,
 * isDefault and createdAt are also supplied, so the two sql strings are not interchangeable.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun upsertProfileByIdStatement(
    _connection: SQLiteConnection,
    sql: String,
    id: String,
    accountId: String,
    name: String,
    firstName: String?,
    lastName: String?,
    gender: String?,
    dateOfBirth: String?,
    avatarPath: String?,
    avatarUrl: String?,
    kycStatus: String,
    isDefault: Long,
    createdAt: Long,
    updatedAt: Long,
) {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 3
        _stmt.bindText(_argIndex, name)
        _argIndex = 4
        // Placeholders 4 to 9 take SQL NULL when their argument is null, since bindText accepts
        // only a non-null String.
        if (firstName == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, firstName)
        }
        _argIndex = 5
        if (lastName == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, lastName)
        }
        _argIndex = 6
        if (gender == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, gender)
        }
        _argIndex = 7
        if (dateOfBirth == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, dateOfBirth)
        }
        _argIndex = 8
        if (avatarPath == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, avatarPath)
        }
        _argIndex = 9
        if (avatarUrl == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindText(_argIndex, avatarUrl)
        }
        _argIndex = 10
        _stmt.bindText(_argIndex, kycStatus)
        _argIndex = 11
        // isDefault is already a Long, so any flag conversion happens before this call. It,
        // createdAt and updatedAt bind as integers at 11 to 13.
        _stmt.bindLong(_argIndex, isDefault)
        _argIndex = 12
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 13
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
    } finally {
        // The finally block closes the statement even when a bind or step throws.
        _stmt.close()
    }
}
