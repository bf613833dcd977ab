/*
 * Holds the profile table's SQL adapters and the connection lambdas behind its queries. The insert
 * and update adapters share one binder that fills the thirteen columns in table order. Each *Query
 * function captures its SQL and arguments and returns a suspend lambda for the caller to run on a
 * connection; it delegates to a connection extension, a *Statement function or the local textWrite
 * helper. Each observe variant returns the same lambda as its select.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel

/*
 * The adapters and statement blocks that ProfileRoomDao_Impl runs; each block binds its arguments
 * in the order of the placeholders in the SQL it is given.
 */

internal class ProfileRoomDataModelInsertAdapter : EntityInsertAdapter<ProfileRoomDataModel>() {
  /**
   * INSERT OR ABORT: a duplicate id fails the statement instead of replacing the stored row.
   */
  override fun createQuery(): String =
      "INSERT OR ABORT INTO `profile` (`id`,`account_id`,`name`,`first_name`,`last_name`,`gender`,`date_of_birth`,`avatar_path`,`avatar_url`,`kyc_status`,`is_default`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

  override fun bind(statement: SQLiteStatement, entity: ProfileRoomDataModel) {
    statement.bindProfile(entity)
  }
}

internal class ProfileRoomDataModelDeleteAdapter : EntityDeleteOrUpdateAdapter<ProfileRoomDataModel>() {
  override fun createQuery(): String = "DELETE FROM `profile` WHERE `id` = ?"

  override fun bind(statement: SQLiteStatement, entity: ProfileRoomDataModel) {
    statement.bindText(1, entity.id)
  }
}

internal class ProfileRoomDataModelUpdateAdapter : EntityDeleteOrUpdateAdapter<ProfileRoomDataModel>() {
  /**
   * id is set from the entity as well as matched in WHERE, so the row keeps its id.
   */
  override fun createQuery(): String =
      "UPDATE OR ABORT `profile` SET `id` = ?,`account_id` = ?,`name` = ?,`first_name` = ?,`last_name` = ?,`gender` = ?,`date_of_birth` = ?,`avatar_path` = ?,`avatar_url` = ?,`kyc_status` = ?,`is_default` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

  override fun bind(statement: SQLiteStatement, entity: ProfileRoomDataModel) {
    statement.bindProfile(entity)
    // Placeholder 14 is the WHERE id, which comes after the thirteen SET values.
    statement.bindText(14, entity.id)
  }
}

// Binds the thirteen columns in table order to placeholders 1 to 13.
private fun SQLiteStatement.bindProfile(entity: ProfileRoomDataModel) {
  bindText(1, entity.id)
  bindText(2, entity.accountId)
  bindText(3, entity.name)
  // The six nullable columns fill placeholders 4 to 9: offset 0 (firstName) goes to 4 and offset 5
  // (avatarUrl) to 9. A null value binds SQL NULL.
  listOf(entity.firstName, entity.lastName, entity.gender, entity.dateOfBirth, entity.avatarPath, entity.avatarUrl)
      .forEachIndexed { offset, value -> if (value == null) bindNull(4 + offset) else bindText(4 + offset, value) }
  bindText(10, entity.kycStatus)
  bindLong(11, entity.isDefault)
  bindLong(12, entity.createdAt)
  bindLong(13, entity.updatedAt)
}

// Maps every row of a `SELECT *` over profile, looking columns up by name.
private fun SQLiteStatement.readProfileRows(): List<ProfileRoomDataModel> {
  // The position in this list is the index used below: columns[3] is first_name and columns[12] is
  // updated_at. getColumnIndexOrThrow throws when the SELECT lacks a column.
  val columns = listOf("id", "account_id", "name", "first_name", "last_name", "gender", "date_of_birth",
      "avatar_path", "avatar_url", "kyc_status", "is_default", "created_at", "updated_at")
      .map { getColumnIndexOrThrow(this, it) }
  // Checks isNull first, so a NULL cell maps to null instead of being read as text.
  fun text(i: Int): String? = if (isNull(columns[i])) null else getText(columns[i])
  val result = mutableListOf<ProfileRoomDataModel>()
  // One model per row; no rows give an empty list.
  while (step()) {
    result.add(ProfileRoomDataModel(
        id = getText(columns[0]),
        accountId = getText(columns[1]),
        name = getText(columns[2]),
        firstName = text(3),
        lastName = text(4),
        gender = text(5),
        dateOfBirth = text(6),
        avatarPath = text(7),
        avatarUrl = text(8),
        kycStatus = getText(columns[9]),
        isDefault = getLong(columns[10]),
        createdAt = getLong(columns[11]),
        updatedAt = getLong(columns[12]),
    ))
  }
  return result
}

// Runs a write whose placeholders all take text, in the order given.
private fun textWrite(sql: String, vararg args: String): suspend (SQLiteConnection) -> Unit = { connection ->
  connection.prepare(sql).use { stmt ->
    args.forEachIndexed { index, value -> stmt.bindText(index + 1, value) }
    // A single step executes the write.
    stmt.step()
  }
}

internal fun selectProfileByIdQuery(sql: String, id: String): suspend (SQLiteConnection) -> ProfileRoomDataModel? =
    { it.selectProfileById(sql, id) }

/**
 * Returns the same one-shot lambda as the select; running it again on changes is up to the caller.
 */
internal fun observeProfileByIdQuery(sql: String, id: String): suspend (SQLiteConnection) -> ProfileRoomDataModel? =
    selectProfileByIdQuery(sql, id)

internal fun selectProfilesByAccountIdQuery(sql: String, accountId: String): suspend (SQLiteConnection) -> List<ProfileRoomDataModel> =
    { it.selectProfilesByAccountId(sql, accountId) }

internal fun observeProfilesByAccountIdQuery(sql: String, accountId: String): suspend (SQLiteConnection) -> List<ProfileRoomDataModel> =
    selectProfilesByAccountIdQuery(sql, accountId)

internal fun selectAllProfilesQuery(sql: String): suspend (SQLiteConnection) -> List<ProfileRoomDataModel> =
    { connection -> connection.prepare(sql).use { it.readProfileRows() } }

internal fun observeAllProfilesQuery(sql: String): suspend (SQLiteConnection) -> List<ProfileRoomDataModel> =
    selectAllProfilesQuery(sql)

/**
 * Takes the first row in whatever order the given SQL applies. An account with no profiles gives
 * null.
 */
internal fun selectDefaultProfileByAccountIdQuery(sql: String, accountId: String): suspend (SQLiteConnection) -> ProfileRoomDataModel? =
    { it.selectProfilesByAccountId(sql, accountId).firstOrNull() }

internal fun countProfilesByAccountIdQuery(sql: String, accountId: String): suspend (SQLiteConnection) -> Long = { connection ->
  connection.prepare(sql).use { stmt ->
    stmt.bindText(1, accountId)
    // The count comes from the first column of the only row, with 0 when no row is returned.
    if (stmt.step()) stmt.getLong(0) else 0L
  }
}

/**
 * accountId binds to placeholder 1 and profileId to placeholder 2, so the SQL must use them in
 * that order.
 */
internal fun selectConflictingDefaultProfileIdQuery(sql: String, accountId: String, profileId: String): suspend (SQLiteConnection) -> String? = { connection ->
  connection.prepare(sql).use { stmt ->
    stmt.bindText(1, accountId)
    stmt.bindText(2, profileId)
    // Null both when no row matches and when the first column is NULL.
    if (stmt.step() && !stmt.isNull(0)) stmt.getText(0) else null
  }
}

internal fun updateProfileQuery(
  sql: String,
  name: String,
  firstName: String?,
  lastName: String?,
  gender: String?,
  dateOfBirth: String?,
  avatarPath: String?,
  avatarUrl: String?,
  kycStatus: String,
  updatedAt: Long,
  id: String,
): suspend (SQLiteConnection) -> Unit = {
  updateProfileStatement(it, sql, name, firstName, lastName, gender, dateOfBirth, avatarPath, avatarUrl, kycStatus, updatedAt, id)
}

internal fun updateAvatarPathQuery(sql: String, avatarPath: String?, id: String): suspend (SQLiteConnection) -> Unit =
    { updateAvatarPathStatement(it, sql, avatarPath, id) }

internal fun updateKycStatusQuery(sql: String, kycStatus: String, updatedAt: Long, id: String): suspend (SQLiteConnection) -> Unit =
    { updateKycStatusStatement(it, sql, kycStatus, updatedAt, id) }

internal fun upsertDefaultProfileSelectionQuery(sql: String, accountId: String, profileId: String): suspend (SQLiteConnection) -> Unit =
    { upsertDefaultProfileSelectionStatement(it, sql, accountId, profileId) }

/**
 * Placeholder order is accountId, then profileId.
 */
internal fun deleteDefaultSelectionIfMatchesQuery(sql: String, accountId: String, profileId: String): suspend (SQLiteConnection) -> Unit =
    textWrite(sql, accountId, profileId)

internal fun syncDefaultFlagsQuery(sql: String, accountId: String): suspend (SQLiteConnection) -> Unit =
    textWrite(sql, accountId)

internal fun deleteProfileByIdQuery(sql: String, id: String): suspend (SQLiteConnection) -> Unit =
    textWrite(sql, id)

/**
 * Each field is passed on in the order the statement function expects; reordering these parameters
 * would bind values to the wrong columns.
 */
internal fun upsertProfileByIdQuery(
  sql: String,
  id: String,
  accountId: String,
  name: String,
  firstName: String?,
  lastName: String?,
  gender: String?,
  dateOfBirth: String?,
  avatarPath: String?,
  avatarUrl: String?,
  kycStatus: String,
  isDefault: Long,
  createdAt: Long,
  updatedAt: Long,
): suspend (SQLiteConnection) -> Unit = {
  upsertProfileByIdStatement(it, sql, id, accountId, name, firstName, lastName, gender, dateOfBirth, avatarPath, avatarUrl, kycStatus, isDefault, createdAt, updatedAt)
}

/**
 * Uses textWrite with no arguments, so the SQL must have no placeholders.
 */
internal fun deleteAllProfilesQuery(sql: String): suspend (SQLiteConnection) -> Unit = textWrite(sql)
