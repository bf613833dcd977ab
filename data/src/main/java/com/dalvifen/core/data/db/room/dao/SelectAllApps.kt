/*
 * Runs a caller-supplied query and turns every row into an AppRoomDataModel, in the order the
 * query yields them. Indices for id, name, iconUrl, websiteUrl, profileId, lastAccessed, createdAt
 * and updatedAt are resolved by name before the first step, so a query missing one fails before
 * any row is read. The statement is closed in finally on both return and exception.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
internal fun selectAllApps(
	connection: SQLiteConnection,
	sql: String
): List<AppRoomDataModel> {
	val stmt = connection.prepare(sql)
	try {
		val idColumn = getColumnIndexOrThrow(stmt, "id")
		val nameColumn = getColumnIndexOrThrow(stmt, "name")
		val iconUrlColumn = getColumnIndexOrThrow(stmt, "iconUrl")
		val websiteUrlColumn = getColumnIndexOrThrow(stmt, "websiteUrl")
		val profileIdColumn = getColumnIndexOrThrow(stmt, "profileId")
		val lastAccessedColumn = getColumnIndexOrThrow(stmt, "lastAccessed")
		val createdAtColumn = getColumnIndexOrThrow(stmt, "createdAt")
		val updatedAtColumn = getColumnIndexOrThrow(stmt, "updatedAt")
		val result = arrayListOf<AppRoomDataModel>()
		while (stmt.step()) {
			val tmpId = stmt.getText(idColumn)
			val tmpName = stmt.getText(nameColumn)
			// Only iconUrl is null-checked here, so NULL becomes Kotlin null, while websiteUrl and
			// the other text columns are read directly.
			val tmpIconUrl = if (stmt.isNull(iconUrlColumn)) null else stmt.getText(iconUrlColumn)
			val tmpWebsiteUrl = stmt.getText(websiteUrlColumn)
			val tmpProfileId = stmt.getText(profileIdColumn)
			// lastAccessed is the same Long field that updateLastAccessed and upsertApp bind.
			val tmpLastAccessed = stmt.getLong(lastAccessedColumn)
			val tmpCreatedAt = stmt.getLong(createdAtColumn)
			val tmpUpdatedAt = stmt.getLong(updatedAtColumn)
			val item = AppRoomDataModel(
				id = tmpId,
				name = tmpName,
				iconUrl = tmpIconUrl,
				websiteUrl = tmpWebsiteUrl,
				profileId = tmpProfileId,
				lastAccessed = tmpLastAccessed,
				createdAt = tmpCreatedAt,
				updatedAt = tmpUpdatedAt
			)
			result.add(item)
		}
		return result
	} finally {
		stmt.close()
	}
}
