/*
 * Binds eight positional arguments into the caller's SQL and steps it once: six nullable text
 * fields, then the update timestamp, then the row id. The statement is closed in finally, so a
 * failure in any bind or in step still releases it. Nothing is read back, and the caller learns
 * nothing of how many rows changed.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun updateUserWrite(
    connection: SQLiteConnection,
    sql: String,
    firstName: String?,
    lastName: String?,
    gender: String?,
    phoneNumber: String?,
    dateOfBirth: String?,
    avatarPath: String?,
    updatedAt: Long,
    id: String,
) {
    val stmt = connection.prepare(sql)
    try {
        var argIndex = 1
        // Each absent field binds NULL at its own index, so the eight positions stay fixed
        // whatever the input. The SQL's placeholders must follow the same order.
        if (firstName == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, firstName)
        argIndex = 2
        if (lastName == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, lastName)
        argIndex = 3
        if (gender == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, gender)
        argIndex = 4
        if (phoneNumber == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, phoneNumber)
        argIndex = 5
        if (dateOfBirth == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, dateOfBirth)
        argIndex = 6
        if (avatarPath == null) stmt.bindNull(argIndex) else stmt.bindText(argIndex, avatarPath)
        argIndex = 7
        stmt.bindLong(argIndex, updatedAt)
        argIndex = 8
        // The id is bound last, after every value, so the SQL must put its row filter after the
        // assigned columns.
        stmt.bindText(argIndex, id)
        stmt.step()
    } finally {
        stmt.close()
    }
}
