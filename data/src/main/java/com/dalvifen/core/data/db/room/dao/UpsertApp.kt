/*
 * Binds all eight fields of an app row to the caller's statement in the placeholder order id,
 * name, iconUrl, websiteUrl, profileId, lastAccessed, createdAt, updatedAt. It then runs the
 * statement with one step and closes it in finally.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
internal fun upsertApp(
	connection: SQLiteConnection,
	sql: String,
	id: String,
	name: String,
	iconUrl: String?,
	websiteUrl: String,
	profileId: String,
	lastAccessed: Long,
	createdAt: Long,
	updatedAt: Long
) {
	val stmt = connection.prepare(sql)
	try {
		var argIndex = 1
		stmt.bindText(argIndex, id)
		argIndex = 2
		stmt.bindText(argIndex, name)
		argIndex = 3
		// A null iconUrl is bound as SQL NULL, because bindText takes only non-null text.
		if (iconUrl == null) {
			stmt.bindNull(argIndex)
		} else {
			stmt.bindText(argIndex, iconUrl)
		}
		argIndex = 4
		stmt.bindText(argIndex, websiteUrl)
		argIndex = 5
		stmt.bindText(argIndex, profileId)
		argIndex = 6
		stmt.bindLong(argIndex, lastAccessed)
		argIndex = 7
		stmt.bindLong(argIndex, createdAt)
		argIndex = 8
		stmt.bindLong(argIndex, updatedAt)
		stmt.step()
	} finally {
		stmt.close()
	}
}
