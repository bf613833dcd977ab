/*
 * Finds one phone number row that matches both a profile id and a number, using a caller-supplied
 * query on an open SQLite connection. Two text parameters are bound and column indexes are
 * resolved by name. One step then maps the first row into a PhoneNumberRoomDataModel, or returns
 * null when there is no row. The statement is closed in a finally block on every exit path.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
)
internal fun selectPhoneNumberByNumberForProfile(

    _connection: SQLiteConnection,

    sql: String,

    profileId: String,

    phoneNumber: String,

): PhoneNumberRoomDataModel? {

    val _stmt: SQLiteStatement = _connection.prepare(sql)

    try {

        var _argIndex: Int = 1

        // Binding order is fixed: profileId goes to parameter 1 and phoneNumber to parameter 2.
        // The query's placeholders must appear in that order, or each value is matched against the
        // wrong condition.
        _stmt.bindText(_argIndex, profileId)

        _argIndex = 2

        _stmt.bindText(_argIndex, phoneNumber)


        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")

        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")

        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")

        val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")

        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")

        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")

        // Rows after the first are never stepped, so a query matching several rows still yields
        // one model.
        val _result: PhoneNumberRoomDataModel?

        if (_stmt.step()) {

            val _tmpId: String

            _tmpId = _stmt.getText(_columnIndexOfId)

            val _tmpProfileId: String

            _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)

            val _tmpPhoneNumber: String

            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)

            val _tmpIsPrimary: Long

            _tmpIsPrimary = _stmt.getLong(_columnIndexOfIsPrimary)

            val _tmpCreatedAt: Long

            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)

            val _tmpUpdatedAt: Long

            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)

            _result = PhoneNumberRoomDataModel(_tmpId,_tmpProfileId,_tmpPhoneNumber,_tmpIsPrimary,_tmpCreatedAt,_tmpUpdatedAt)

        } else {

            _result = null

        }

        return _result

    } finally {

        _stmt.close()

    }

}
