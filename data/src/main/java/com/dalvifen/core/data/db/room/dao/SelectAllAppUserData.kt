/*
 * Runs a caller-supplied query on an open SQLite connection and maps each result row into an
 * AppUserDataRoomDataModel, keeping the order in which the query returns rows. Column positions
 * are looked up by name once, right after preparing. The query must therefore expose columns named
 * id, profileId, appId, userId, firstName, lastName, emailAddress, phoneNumber, gender, createdAt
 * and updatedAt, in any order. The prepared statement is closed in the finally block whether
 * mapping returns or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
internal fun selectAllAppUserData(
	connection: SQLiteConnection,
	sql: String
): List<AppUserDataRoomDataModel> {
	val stmt = connection.prepare(sql)
	try {
		// Resolving indices before stepping makes a query that lacks one of these columns fail
		// before any row is read.
		val idColumn = getColumnIndexOrThrow(stmt, "id")
		val profileIdColumn = getColumnIndexOrThrow(stmt, "profileId")
		val appIdColumn = getColumnIndexOrThrow(stmt, "appId")
		val userIdColumn = getColumnIndexOrThrow(stmt, "userId")
		val firstNameColumn = getColumnIndexOrThrow(stmt, "firstName")
		val lastNameColumn = getColumnIndexOrThrow(stmt, "lastName")
		val emailAddressColumn = getColumnIndexOrThrow(stmt, "emailAddress")
		val phoneNumberColumn = getColumnIndexOrThrow(stmt, "phoneNumber")
		val genderColumn = getColumnIndexOrThrow(stmt, "gender")
		val createdAtColumn = getColumnIndexOrThrow(stmt, "createdAt")
		val updatedAtColumn = getColumnIndexOrThrow(stmt, "updatedAt")
		val result = arrayListOf<AppUserDataRoomDataModel>()
		// Each step advances one row, and an empty result skips the loop and returns an empty
		// list.
		while (stmt.step()) {
			val tmpId = stmt.getText(idColumn)
			val tmpProfileId = stmt.getText(profileIdColumn)
			val tmpAppId = stmt.getText(appIdColumn)
			val tmpUserId = stmt.getText(userIdColumn)
			// The five contact and gender fields are nullable, so SQL NULL is checked first and
			// mapped to Kotlin null instead of being read as text.
			val tmpFirstName = if (stmt.isNull(firstNameColumn)) null else
				stmt.getText(firstNameColumn)
			val tmpLastName = if (stmt.isNull(lastNameColumn)) null else
				stmt.getText(lastNameColumn)
			val tmpEmailAddress = if (stmt.isNull(emailAddressColumn)) null else
				stmt.getText(emailAddressColumn)
			val tmpPhoneNumber = if (stmt.isNull(phoneNumberColumn)) null else
				stmt.getText(phoneNumberColumn)
			val tmpGender = if (stmt.isNull(genderColumn)) null else stmt.getText(genderColumn)
			// Both timestamps are read as 64-bit integers with no null check.
			val tmpCreatedAt = stmt.getLong(createdAtColumn)
			val tmpUpdatedAt = stmt.getLong(updatedAtColumn)
			val item = AppUserDataRoomDataModel(
				id = tmpId,
				profileId = tmpProfileId,
				appId = tmpAppId,
				userId = tmpUserId,
				firstName = tmpFirstName,
				lastName = tmpLastName,
				emailAddress = tmpEmailAddress,
				phoneNumber = tmpPhoneNumber,
				gender = tmpGender,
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
