/*
 * Runs one caller-supplied write with nine positional arguments: the row id, six nullable text
 * fields, then the created and updated timestamps. The statement is prepared, bound, stepped a
 * single time and closed in finally, so an exception at any stage still releases it. No result is
 * returned.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun upsertUserByIdWrite(
    connection: SQLiteConnection,
    sql: String,
    id: String,
    firstName: String?,
    lastName: String?,
    gender: String?,
    phoneNumber: String?,
    dateOfBirth: String?,
    avatarPath: String?,
    createdAt: Long,
    updatedAt: Long,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        stmt.bindText(argIndex, id)
        argIndex = 2
        // Absent fields bind SQL NULL rather than being skipped, which keeps createdAt at index 8
        // and updatedAt at 9.
        if (firstName == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, firstName)
        argIndex = 3
        if (lastName == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, lastName)
        argIndex = 4
        if (gender == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, gender)
        argIndex = 5
        if (phoneNumber == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, phoneNumber)
        argIndex = 6
        if (dateOfBirth == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, dateOfBirth)
        argIndex = 7
        if (avatarPath == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, avatarPath)
        argIndex = 8
        stmt.bindLong(argIndex, createdAt)
        argIndex = 9
        stmt.bindLong(argIndex, updatedAt)
        stmt.step()
    } finally {
        stmt.close()
    }
}
