/*
 * Binds lastAccessed, updatedAt, profileId and id to the caller's statement in that placeholder
 * order, numbered from 1, then executes it with a single step and closes it.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteConnection

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
internal fun updateLastAccessed(
	connection: SQLiteConnection,
	sql: String,
	lastAccessed: Long,
	updatedAt: Long,
	profileId: String,
	id: String
) {
	val stmt = connection.prepare(sql)
	try {
		var argIndex = 1
		stmt.bindLong(argIndex, lastAccessed)
		argIndex = 2
		stmt.bindLong(argIndex, updatedAt)
		argIndex = 3
		stmt.bindText(argIndex, profileId)
		argIndex = 4
		stmt.bindText(argIndex, id)
		stmt.step()
	} finally {
		stmt.close()
	}
}
