/*
 * Implements the profile DAO on a Room database, sending single-entity writes through entity
 * adapters and every other query as a literal SQL string passed with its arguments to a matching
 * query helper. Reads run via performSuspending on a read-only connection, while observed reads
 * run through createFlow, which re-queries when a listed table changes. Base-class operations that
 * combine several steps (insertProfile, updateProfile, setDefaultProfile, upsertProfile) are
 * wrapped in one transaction, so their steps commit or roll back together. The default profile is
 * kept twice: once as one row per account in account_default_profile_selection, and once in
 * profile.is_default, which syncDefaultFlags recomputes from that table.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ProfileRoomDao_Impl(
  __db: RoomDatabase,
) : ProfileRoomDao() {
  private val __db: RoomDatabase

  /**
   * The three adapters are built once in init and reused for every call; insert, delete and update
   * each have their own.
   */
  private val __insertAdapterOfProfileRoomDataModel: EntityInsertAdapter<ProfileRoomDataModel>

  private val __deleteAdapterOfProfileRoomDataModel: EntityDeleteOrUpdateAdapter<ProfileRoomDataModel>

  private val __updateAdapterOfProfileRoomDataModel: EntityDeleteOrUpdateAdapter<ProfileRoomDataModel>
  init {
    this.__db = __db
    this.__insertAdapterOfProfileRoomDataModel = ProfileRoomDataModelInsertAdapter()
    this.__deleteAdapterOfProfileRoomDataModel = ProfileRoomDataModelDeleteAdapter()
    this.__updateAdapterOfProfileRoomDataModel = ProfileRoomDataModelUpdateAdapter()
  }

  /**
   * Writes pass false for read-only and true for transaction, so each adapter call runs on a
   * writable connection inside its own transaction.
   */
  protected override suspend fun insertProfileUnchecked(profile: ProfileRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProfileRoomDataModel.insert(_connection, profile)
  }

  /**
   * Unlike the overrides below, this public delete is not wrapped in
   * performInTransactionSuspending and runs only the adapter's delete.
   */
  public override suspend fun deleteProfile(profile: ProfileRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfProfileRoomDataModel.handle(_connection, profile)
  }

  protected override suspend fun updateProfileUnchecked(profile: ProfileRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfProfileRoomDataModel.handle(_connection, profile)
  }

  // The base-class logic of these methods runs inside a single transaction.
  public override suspend fun insertProfile(profile: ProfileRoomDataModel): Unit = performInTransactionSuspending(__db) {
    // The super@ qualifier calls the base implementation; an unqualified call would recurse into
    // this override.
    super@ProfileRoomDao_Impl.insertProfile(profile)
  }

  public override suspend fun updateProfile(profile: ProfileRoomDataModel): Unit = performInTransactionSuspending(__db) {
    super@ProfileRoomDao_Impl.updateProfile(profile)
  }

  public override suspend fun setDefaultProfile(accountId: String, profileId: String): Unit = performInTransactionSuspending(__db) {
    super@ProfileRoomDao_Impl.setDefaultProfile(accountId, profileId)
  }

  public override suspend fun upsertProfile(profile: ProfileRoomDataModel): Unit = performInTransactionSuspending(__db) {
    super@ProfileRoomDao_Impl.upsertProfile(profile)
  }

  /**
   * Read-only and without a transaction; yields null when no row has this id.
   */
  public override suspend fun selectProfileById(id: String): ProfileRoomDataModel? {
    val _sql: String = "SELECT * FROM profile WHERE id = ?"
    return performSuspending(__db, true, false, selectProfileByIdQuery(_sql, id))
  }

  /**
   * The Flow re-runs the query whenever the profile table is invalidated, so any write to it emits
   * again, even one to other ids.
   */
  public override fun observeProfileById(id: String): Flow<ProfileRoomDataModel?> {
    val _sql: String = "SELECT * FROM profile WHERE id = ?"
    return createFlow(__db, false, arrayOf("profile"), observeProfileByIdQuery(_sql, id))
  }

  /**
   * The LEFT JOIN keeps an account's profiles even when it has no selection row, and then every
   * CASE is 0. Example: A created at 100, B at 200, C at 300, with B selected, gives B, C, A; with
   * no selection it gives C, B, A.
   */
  public override suspend fun selectProfilesByAccountId(accountId: String): List<ProfileRoomDataModel> {
    val _sql: String = """
        |
        |    SELECT p.*
        |    FROM profile p
        |    LEFT JOIN account_default_profile_selection s ON s.account_id = p.account_id
        |    WHERE p.account_id = ?
        |    ORDER BY CASE WHEN s.profile_id = p.id THEN 1 ELSE 0 END DESC, p.created_at DESC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false, selectProfilesByAccountIdQuery(_sql, accountId))
  }

  public override fun observeProfilesByAccountId(accountId: String): Flow<List<ProfileRoomDataModel>> {
    val _sql: String = """
        |
        |    SELECT p.*
        |    FROM profile p
        |    LEFT JOIN account_default_profile_selection s ON s.account_id = p.account_id
        |    WHERE p.account_id = ?
        |    ORDER BY CASE WHEN s.profile_id = p.id THEN 1 ELSE 0 END DESC, p.created_at DESC
        |    
        """.trimMargin()
    // Both tables are watched, so changing only the default selection still re-emits the list in
    // its new order.
    return createFlow(__db, false, arrayOf("profile", "account_default_profile_selection"), observeProfilesByAccountIdQuery(_sql, accountId))
  }

  public override suspend fun selectAllProfiles(): List<ProfileRoomDataModel> {
    val _sql: String = "SELECT * FROM profile"
    return performSuspending(__db, true, false, selectAllProfilesQuery(_sql))
  }

  public override fun observeAllProfiles(): Flow<List<ProfileRoomDataModel>> {
    val _sql: String = "SELECT * FROM profile"
    // Only profile is watched, because this query reads no other table.
    return createFlow(__db, false, arrayOf("profile"), observeAllProfilesQuery(_sql))
  }

  /**
   * The INNER JOIN yields null when the account has no selection row or when the selected id
   * matches none of the account's profiles.
   */
  public override suspend fun selectDefaultProfileByAccountId(accountId: String): ProfileRoomDataModel? {
    val _sql: String = """
        |
        |    SELECT p.*
        |    FROM profile p
        |    INNER JOIN account_default_profile_selection s ON s.account_id = p.account_id AND s.profile_id = p.id
        |    WHERE p.account_id = ?
        |    LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false, selectDefaultProfileByAccountIdQuery(_sql, accountId))
  }

  public override suspend fun countProfilesByAccountId(accountId: String): Long {
    val _sql: String = "SELECT COUNT(*) FROM profile WHERE account_id = ?"
    return performSuspending(__db, true, false, countProfilesByAccountIdQuery(_sql, accountId))
  }

  /**
   * Returns the account's selected profile only if it differs from profileId. With selection (a1,
   * P2), the call (a1, P1) gives P2, and the call (a1, P2) gives null.
   */
  protected override suspend fun selectConflictingDefaultProfileId(accountId: String, profileId: String): String? {
    val _sql: String = """
        |
        |    SELECT profile_id
        |    FROM account_default_profile_selection
        |    WHERE account_id = ? AND profile_id != ?
        |    LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false, selectConflictingDefaultProfileIdQuery(_sql, accountId, profileId))
  }

  public override suspend fun updateProfile(
    id: String,
    name: String,
    firstName: String?,
    lastName: String?,
    gender: String?,
    dateOfBirth: String?,
    avatarPath: String?,
    avatarUrl: String?,
    kycStatus: String,
    updatedAt: Long,
  ) {
    // Leaves account_id, is_default and created_at as they are, and changes nothing when no row
    // has this id.
    val _sql: String = """
        |
        |    UPDATE profile
        |    SET name = ?,
        |      first_name = ?,
        |      last_name = ?,
        |      gender = ?,
        |      date_of_birth = ?,
        |      avatar_path = ?,
        |      avatar_url = ?,
        |      kyc_status = ?,
        |      updated_at = ?
        |    WHERE id = ?
        |    
        """.trimMargin()
    // id is bound last because its placeholder in the WHERE clause follows all the SET
    // placeholders.
    performSuspending(__db, false, true, updateProfileQuery(_sql, name, firstName, lastName, gender, dateOfBirth, avatarPath, avatarUrl, kycStatus, updatedAt, id))
  }

  /**
   * Unlike updateKycStatus, this write leaves updated_at unchanged.
   */
  public override suspend fun updateAvatarPath(id: String, avatarPath: String?) {
    val _sql: String = "UPDATE profile SET avatar_path = ? WHERE id = ?"
    performSuspending(__db, false, true, updateAvatarPathQuery(_sql, avatarPath, id))
  }

  public override suspend fun updateKycStatus(
    id: String,
    kycStatus: String,
    updatedAt: Long,
  ) {
    val _sql: String = "UPDATE profile SET kyc_status = ?, updated_at = ? WHERE id = ?"
    performSuspending(__db, false, true, updateKycStatusQuery(_sql, kycStatus, updatedAt, id))
  }

  protected override suspend fun upsertDefaultProfileSelection(accountId: String, profileId: String) {
    // In SQLite, ON CONFLICT(account_id) needs a unique index on account_id, which is what keeps
    // the selection to at most one row per account; excluded names the row that failed to insert.
    val _sql: String = """
        |
        |    INSERT INTO account_default_profile_selection(account_id, profile_id)
        |    VALUES (?, ?)
        |    ON CONFLICT(account_id) DO UPDATE SET
        |      profile_id = excluded.profile_id
        |    
        """.trimMargin()
    performSuspending(__db, false, true, upsertDefaultProfileSelectionQuery(_sql, accountId, profileId))
  }

  protected override suspend fun deleteDefaultSelectionIfMatches(accountId: String, profileId: String) {
    // Removes the selection only while it still points at profileId, so a selection already moved
    // to another profile stays.
    val _sql: String = """
        |
        |    DELETE FROM account_default_profile_selection
        |    WHERE account_id = ? AND profile_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true, deleteDefaultSelectionIfMatchesQuery(_sql, accountId, profileId))
  }

  protected override suspend fun syncDefaultFlags(accountId: String) {
    // When the account has no selection row the subquery yields NULL, the comparison is not true,
    // and every profile of the account gets 0. With selection (a1, P2), P2 gets 1 and P1 and P3
    // get 0, while rows of other accounts are untouched.
    val _sql: String = """
        |
        |    UPDATE profile
        |    SET is_default = CASE
        |      WHEN id = (
        |        SELECT profile_id
        |        FROM account_default_profile_selection s
        |        WHERE s.account_id = profile.account_id
        |      ) THEN 1
        |      ELSE 0
        |    END
        |    WHERE account_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true, syncDefaultFlagsQuery(_sql, accountId))
  }

  public override suspend fun deleteProfileById(id: String) {
    // Unlike deleteProfile, this delete matches on id alone and needs no entity.
    val _sql: String = "DELETE FROM profile WHERE id = ?"
    performSuspending(__db, false, true, deleteProfileByIdQuery(_sql, id))
  }

  protected override suspend fun upsertProfileById(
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
  ) {
    // On an id conflict every column is overwritten, created_at and account_id included, so the
    // stored values are replaced by the ones passed in rather than kept.
    val _sql: String = """
        |
        |    INSERT INTO profile(
        |      id,
        |      account_id,
        |      name,
        |      first_name,
        |      last_name,
        |      gender,
        |      date_of_birth,
        |      avatar_path,
        |      avatar_url,
        |      kyc_status,
        |      is_default,
        |      created_at,
        |      updated_at
        |    )
        |    VALUES (
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?
        |    )
        |    ON CONFLICT(id) DO UPDATE SET
        |      account_id = excluded.account_id,
        |      name = excluded.name,
        |      first_name = excluded.first_name,
        |      last_name = excluded.last_name,
        |      gender = excluded.gender,
        |      date_of_birth = excluded.date_of_birth,
        |      avatar_path = excluded.avatar_path,
        |      avatar_url = excluded.avatar_url,
        |      kyc_status = excluded.kyc_status,
        |      is_default = excluded.is_default,
        |      created_at = excluded.created_at,
        |      updated_at = excluded.updated_at
        |    
        """.trimMargin()
    // The thirteen arguments follow the column order of the INSERT list.
    performSuspending(__db, false, true, upsertProfileByIdQuery(_sql, id, accountId, name, firstName, lastName, gender, dateOfBirth, avatarPath, avatarUrl, kycStatus, isDefault, createdAt, updatedAt))
  }

  public override suspend fun deleteAllProfiles() {
    // Only profile rows are removed; account_default_profile_selection is not touched here.
    val _sql: String = "DELETE FROM profile"
    performSuspending(__db, false, true, deleteAllProfilesQuery(_sql))
  }

  public companion object {
    /**
     * This DAO declares no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
