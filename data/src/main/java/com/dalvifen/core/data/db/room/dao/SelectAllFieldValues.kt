/*
 * Maps every row of a caller-supplied query into an AppFieldValueRoomDataModel. The seven expected
 * columns are resolved by name once before iterating, and the statement is closed in finally. An
 * empty result gives an empty list.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.AppFieldValueRoomDataModel

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
internal fun selectAllFieldValues(
	connection: SQLiteConnection,
	sql: String
): List<AppFieldValueRoomDataModel> {
	val stmt = connection.prepare(sql)
	try {
		val profileIdColumn = getColumnIndexOrThrow(stmt, "profileId")
		val appIdColumn = getColumnIndexOrThrow(stmt, "appId")
		val nameColumn = getColumnIndexOrThrow(stmt, "name")
		val titleColumn = getColumnIndexOrThrow(stmt, "title")
		val typeColumn = getColumnIndexOrThrow(stmt, "type")
		val fieldValueColumn = getColumnIndexOrThrow(stmt, "fieldValue")
		val isCustomColumn = getColumnIndexOrThrow(stmt, "isCustom")
		val result = arrayListOf<AppFieldValueRoomDataModel>()
		while (stmt.step()) {
			// No column is null-checked in this mapper, so every text column is read directly.
			val tmpProfileId = stmt.getText(profileIdColumn)
			val tmpAppId = stmt.getText(appIdColumn)
			val tmpName = stmt.getText(nameColumn)
			val tmpTitle = stmt.getText(titleColumn)
			val tmpType = stmt.getText(typeColumn)
			val tmpFieldValue = stmt.getText(fieldValueColumn)
			// isCustom is handed to the model as the raw stored integer, with no Boolean
			// conversion here.
			val tmpIsCustom = stmt.getLong(isCustomColumn)
			val item = AppFieldValueRoomDataModel(
				profileId = tmpProfileId,
				appId = tmpAppId,
				name = tmpName,
				title = tmpTitle,
				type = tmpType,
				fieldValue = tmpFieldValue,
				isCustom = tmpIsCustom
			)
			result.add(item)
		}
		return result
	} finally {
		stmt.close()
	}
}
