/*
 * Reads and writes the account and user tables. The active profile lives in two places: the
 * account.active_profile_id column and a one-row-per-account selection table. setActiveProfile and
 * upsertAccount write the selection first and then copy it into the column. The plain insert,
 * update and column setters write only the column, so while a selection row exists, the
 * ACCOUNT_SELECT reads still report the selection. User writes touch only the user table.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Delete
import androidx.room3.Insert
import androidx.room3.OnConflictStrategy
import androidx.room3.Query
import androidx.room3.Transaction
import androidx.room3.Update
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel
import kotlinx.coroutines.flow.Flow

// The account reads take the active profile from the selection table when it has a row.
private const val ACCOUNT_SELECT = """
    SELECT a.id, COALESCE(s.profile_id, a.active_profile_id) AS active_profile_id, a.created_at, a.updated_at
    FROM account a
    LEFT JOIN account_active_profile_selection s ON s.account_id = a.id
    """

/**
 * Account and user rows. The active profile is kept in account_active_profile_selection, which
 * the reads prefer over account.active_profile_id; the default bodies keep the two in step.
 */
@Dao
interface AccountUserRoomDao {
    /**
     * A conflicting id replaces the whole row instead of updating it. The selection table is left
     * alone, so a selection row set earlier still wins over the inserted active_profile_id in
     * reads.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccount(account: AccountRoomDataModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserRoomDataModel)

    @Delete
    suspend fun deleteAccount(account: AccountRoomDataModel)

    @Delete
    suspend fun deleteUser(user: UserRoomDataModel)

    /**
     * Writes the column only. Reads through ACCOUNT_SELECT keep showing the selection row when one
     * exists.
     */
    @Update
    suspend fun updateAccount(account: AccountRoomDataModel)

    @Update
    suspend fun updateUser(user: UserRoomDataModel)

    /**
     * A null profile clears the selection; otherwise the selection is set only when the profile
     * belongs to this account. The column is then copied from the selection.
     */
    @Transaction
    suspend fun setActiveProfile(accountId: String, profileId: String?, updatedAt: Long) {
        // Example: a profile "p2" that belongs to another account makes the insert-select add no
        // row. Any earlier selection therefore stays, and the sync below copies that earlier value
        // back into the column.
        if (profileId == null) {
            deleteActiveProfileSelection(accountId)
        } else {
            upsertActiveProfileSelectionIfProfileExists(accountId, profileId)
        }
        // Runs in both branches, so after this call the column always equals the selection, or
        // NULL when there is none, and updated_at takes the given value.
        syncActiveProfileFromSelection(accountId, updatedAt)
    }

    /**
     * Updates the row in place (no cascade from a replace), then sets its active profile.
     */
    @Transaction
    suspend fun upsertAccount(account: AccountRoomDataModel) {
        // Called before any of the account's profiles exist, the selection insert finds no
        // matching profile. The sync then sets the column to NULL even though activeProfileId was
        // written on the line before.
        upsertAccountById(account.id, account.activeProfileId, account.createdAt, account.updatedAt)
        setActiveProfile(account.id, account.activeProfileId, account.updatedAt)
    }

    @Transaction
    suspend fun upsertUser(user: UserRoomDataModel) {
        // A single statement. On conflict every listed column is overwritten, created_at included.
        upsertUserById(
            id = user.id,
            firstName = user.firstName,
            lastName = user.lastName,
            gender = user.gender,
            phoneNumber = user.phoneNumber,
            dateOfBirth = user.dateOfBirth,
            avatarPath = user.avatarPath,
            createdAt = user.createdAt,
            updatedAt = user.updatedAt,
        )
    }

    /**
     * The LEFT JOIN keeps an account that has no selection row; COALESCE then falls back to the
     * column.
     */
    @Query(ACCOUNT_SELECT + "WHERE a.id = :id")
    suspend fun selectAccountById(id: String): AccountRoomDataModel?

    @Query(ACCOUNT_SELECT + "WHERE a.id = :id")
    fun observeAccountById(id: String): Flow<AccountRoomDataModel?>

    /**
     * Newest account first.
     */
    @Query(ACCOUNT_SELECT + "ORDER BY a.created_at DESC")
    suspend fun selectAllAccounts(): List<AccountRoomDataModel>

    @Query(ACCOUNT_SELECT + "ORDER BY a.created_at DESC")
    fun observeAllAccounts(): Flow<List<AccountRoomDataModel>>

    /**
     * Counts account rows only; the selection table does not affect the count.
     */
    @Query("SELECT COUNT(*) FROM account")
    suspend fun countAccounts(): Long

    @Query("SELECT * FROM `user` WHERE id = :id")
    suspend fun selectUserById(id: String): UserRoomDataModel?

    @Query("SELECT * FROM `user` WHERE id = :id")
    fun observeUserById(id: String): Flow<UserRoomDataModel?>

    @Query("SELECT * FROM `user` ORDER BY created_at DESC")
    suspend fun selectAllUsers(): List<UserRoomDataModel>

    @Query("SELECT * FROM `user` ORDER BY created_at DESC")
    fun observeAllUsers(): Flow<List<UserRoomDataModel>>

    @Query("SELECT COUNT(*) FROM `user`")
    suspend fun countUsers(): Long

    /**
     * Unlike setActiveProfile, this neither checks that the profile belongs to the account nor
     * updates the selection, so reads can still return a different value.
     */
    @Query("UPDATE account SET active_profile_id = :activeProfileId, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateAccount(id: String, activeProfileId: String?, updatedAt: Long)

    /**
     * Same effect as the updateAccount overload above: only the column changes.
     */
    @Query("UPDATE account SET active_profile_id = :profileId, updated_at = :updatedAt WHERE id = :accountId")
    suspend fun setActiveProfileColumn(accountId: String, profileId: String?, updatedAt: Long)

    @Query("DELETE FROM account WHERE id = :id")
    suspend fun deleteAccountById(id: String)

    /**
     * DO UPDATE keeps the existing row instead of deleting it, so rows that reference this account
     * are not removed. created_at is overwritten with the given value.
     */
    @Query(
        """
    INSERT INTO account(id, active_profile_id, created_at, updated_at)
    VALUES (:id, :activeProfileId, :createdAt, :updatedAt)
    ON CONFLICT(id) DO UPDATE SET
      active_profile_id = excluded.active_profile_id,
      created_at = excluded.created_at,
      updated_at = excluded.updated_at
    """
    )
    suspend fun upsertAccountById(id: String, activeProfileId: String?, createdAt: Long, updatedAt: Long)

    /**
     * Sets the selection without checking that the profile exists or belongs to the account.
     */
    @Query(
        """
    INSERT INTO account_active_profile_selection(account_id, profile_id)
    VALUES (:accountId, :profileId)
    ON CONFLICT(account_id) DO UPDATE SET
      profile_id = excluded.profile_id
    """
    )
    suspend fun upsertActiveProfileSelection(accountId: String, profileId: String)

    /**
     * The SELECT yields a row only for a profile owned by this account; otherwise nothing is
     * inserted and nothing on conflict runs.
     */
    @Query(
        """
    INSERT INTO account_active_profile_selection(account_id, profile_id)
    SELECT :accountId, p.id
    FROM profile p
    WHERE p.id = :profileId AND p.account_id = :accountId
    ON CONFLICT(account_id) DO UPDATE SET
      profile_id = excluded.profile_id
    """
    )
    suspend fun upsertActiveProfileSelectionIfProfileExists(accountId: String, profileId: String)

    @Query("DELETE FROM account_active_profile_selection WHERE account_id = :accountId")
    suspend fun deleteActiveProfileSelection(accountId: String)

    /**
     * The scalar subquery gives NULL when there is no selection row, which clears the column.
     */
    @Query(
        """
    UPDATE account
    SET active_profile_id = (
      SELECT profile_id
      FROM account_active_profile_selection s
      WHERE s.account_id = account.id
    ), updated_at = :updatedAt
    WHERE id = :accountId
    """
    )
    suspend fun syncActiveProfileFromSelection(accountId: String, updatedAt: Long)

    @Query("DELETE FROM account")
    suspend fun deleteAllAccounts()

    /**
     * Leaves created_at unchanged; an id with no row updates nothing and inserts nothing.
     */
    @Query(
        """
    UPDATE `user`
    SET first_name = :firstName,
      last_name = :lastName,
      gender = :gender,
      phone_number = :phoneNumber,
      date_of_birth = :dateOfBirth,
      avatar_path = :avatarPath,
      updated_at = :updatedAt
    WHERE id = :id
    """
    )
    suspend fun updateUser(
        id: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        phoneNumber: String?,
        dateOfBirth: String?,
        avatarPath: String?,
        updatedAt: Long,
    )

    @Query("DELETE FROM `user` WHERE id = :id")
    suspend fun deleteUserById(id: String)

    /**
     * Insert for a new id. For an existing id every column is replaced in place, created_at
     * included.
     */
    @Query(
        """
    INSERT INTO `user`(id, first_name, last_name, gender, phone_number, date_of_birth, avatar_path, created_at, updated_at)
    VALUES (:id, :firstName, :lastName, :gender, :phoneNumber, :dateOfBirth, :avatarPath, :createdAt, :updatedAt)
    ON CONFLICT(id) DO UPDATE SET
      first_name = excluded.first_name,
      last_name = excluded.last_name,
      gender = excluded.gender,
      phone_number = excluded.phone_number,
      date_of_birth = excluded.date_of_birth,
      avatar_path = excluded.avatar_path,
      created_at = excluded.created_at,
      updated_at = excluded.updated_at
    """
    )
    suspend fun upsertUserById(
        id: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        phoneNumber: String?,
        dateOfBirth: String?,
        avatarPath: String?,
        createdAt: Long,
        updatedAt: Long,
    )

    @Query("DELETE FROM `user`")
    suspend fun deleteAllUsers()
}
