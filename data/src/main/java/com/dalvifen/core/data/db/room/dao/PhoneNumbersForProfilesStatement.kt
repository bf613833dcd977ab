/*
 * Reads phone-number rows the same way as the single-profile reader, but binds a whole list of
 * profile ids so that one query can return numbers for several profiles at once. Rows for
 * different profiles end up in the same list, and each row keeps its own profile_id so the caller
 * can group them.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel

public suspend fun selectPhoneNumbersForProfiles(
    connection: SQLiteConnection,
    sql: String,
    profileIds: List<String>
): List<PhoneNumberRoomDataModel> {
    val stmt = connection.prepare(sql)
    try {
        var _argIndex = 1
        // Ids are bound to consecutive placeholders in list order. For example, ["a","b"] binds
        // "a" to 1 and "b" to 2, so sql must hold one placeholder per id; an empty list binds
        // nothing.
        for (_item in profileIds) {
            stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
        val _columnIndexOfProfileId = getColumnIndexOrThrow(stmt, "profile_id")
        val _columnIndexOfPhoneNumber = getColumnIndexOrThrow(stmt, "phone_number")
        val _columnIndexOfIsPrimary = getColumnIndexOrThrow(stmt, "is_primary")
        val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "created_at")
        val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
        val _result = mutableListOf<PhoneNumberRoomDataModel>()
        while (stmt.step()) {
            val _item_1: PhoneNumberRoomDataModel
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
            _item_1 =
                PhoneNumberRoomDataModel(_tmpId,_tmpProfileId,_tmpPhoneNumber,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)
            _result.add(_item_1)
        }
        return _result
    } finally {
        // Closing in finally releases the prepared statement even when binding or reading throws.
        stmt.close()
    }
}
