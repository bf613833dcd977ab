/*
 * Runs a caller-supplied query with one bound profile id and turns each result row into a
 * PhoneNumberRoomDataModel, in the order the query returns them. The statement is prepared, bound
 * and read row by row, then closed in a finally block, so it is released whether reading succeeds
 * or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel

public suspend fun selectPhoneNumbersByProfileId(
    connection: SQLiteConnection,
    sql: String,
    profileId: String
): List<PhoneNumberRoomDataModel> {
    val stmt = connection.prepare(sql)
    try {
        // SQLite parameter indexes start at 1, so the query's first placeholder receives
        // profileId.
        var _argIndex = 1
        stmt.bindText(_argIndex, profileId)
        // Column positions are looked up by name once, before the loop; the lookup throws if the
        // query does not select a column with that name.
        val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
        val _columnIndexOfProfileId = getColumnIndexOrThrow(stmt, "profile_id")
        val _columnIndexOfPhoneNumber = getColumnIndexOrThrow(stmt, "phone_number")
        val _columnIndexOfIsPrimary = getColumnIndexOrThrow(stmt, "is_primary")
        val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
        val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
        val _result = mutableListOf<PhoneNumberRoomDataModel>()
        while (stmt.step()) {
            val _item: PhoneNumberRoomDataModel
            val _tmpId: String
            _tmpId = stmt.getText(_columnIndexOfId)
            val _tmpProfileId: String
            _tmpProfileId = stmt.getText(_columnIndexOfProfileId)
            val _tmpPhoneNumber: String
            _tmpPhoneNumber = stmt.getText(_columnIndexOfPhoneNumber)
            val _tmpIsPrimary: Long
            _tmpIsPrimary = stmt.getLong(_columnIndexOfIsPrimary)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
            _item =
                PhoneNumberRoomDataModel(_tmpId,_tmpProfileId,_tmpPhoneNumber,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
            _result.add(_item)
        }
        // A query that matches no rows returns an empty list rather than null.
        return _result
    } finally {
        stmt.close()
    }
}
