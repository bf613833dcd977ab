/*
 * Stores profiles per account in Room and keeps each account's default profile in a separate
 * account_default_profile_selection table, one row per account. The profile.is_default column
 * mirrors that table: every write path that can change the default first rejects a conflicting
 * default, then writes the profile row, then updates or removes the selection row, and last runs
 * syncDefaultFlags. These steps share one transaction, so a failed check rolls back the whole
 * write. Reads order and pick the default by joining the selection table, not by reading
 * is_default.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Delete
import androidx.room3.Insert
import androidx.room3.Query
import androidx.room3.Transaction
import androidx.room3.Update
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel
import kotlinx.coroutines.flow.Flow

@Dao
abstract class ProfileRoomDao {
    @Query(value = "SELECT * FROM profile WHERE id = :id")
    abstract suspend fun selectProfileById(id: String): ProfileRoomDataModel?

    @Query(value = "SELECT * FROM profile WHERE id = :id")
    abstract fun observeProfileById(id: String): Flow<ProfileRoomDataModel?>

    /**
     * Puts the selected default first, then the rest newest first; e.g. A(created 100, default),
     * B(200), C(300) gives A, C, B. With no selection row, the LEFT JOIN compares against NULL,
     * CASE falls to 0, and the order is by created_at alone.
     */
    @Query(
        value = """
    SELECT p.*
    FROM profile p
    LEFT JOIN account_default_profile_selection s ON s.account_id = p.account_id
    WHERE p.account_id = :accountId
    ORDER BY CASE WHEN s.profile_id = p.id THEN 1 ELSE 0 END DESC, p.created_at DESC
    """
    )
    abstract suspend fun selectProfilesByAccountId(accountId: String): List<ProfileRoomDataModel>

    /**
     * Same ordering as the suspend variant; the Flow emits again when Room sees either joined
     * table change.
     */
    @Query(
        value = """
    SELECT p.*
    FROM profile p
    LEFT JOIN account_default_profile_selection s ON s.account_id = p.account_id
    WHERE p.account_id = :accountId
    ORDER BY CASE WHEN s.profile_id = p.id THEN 1 ELSE 0 END DESC, p.created_at DESC
    """
    )
    abstract fun observeProfilesByAccountId(accountId: String): Flow<List<ProfileRoomDataModel>>

    @Query(value = "SELECT * FROM profile")
    abstract suspend fun selectAllProfiles(): List<ProfileRoomDataModel>

    @Query(value = "SELECT * FROM profile")
    abstract fun observeAllProfiles(): Flow<List<ProfileRoomDataModel>>

    /**
     * Returns null when the account has no selection row, whatever is_default says, because the
     * INNER JOIN drops every profile.
     */
    @Query(
        value = """
    SELECT p.*
    FROM profile p
    INNER JOIN account_default_profile_selection s ON s.account_id = p.account_id AND s.profile_id = p.id
    WHERE p.account_id = :accountId
    LIMIT 1
    """
    )
    abstract suspend fun selectDefaultProfileByAccountId(accountId: String): ProfileRoomDataModel?

    @Query(value = "SELECT COUNT(*) FROM profile WHERE account_id = :accountId")
    abstract suspend fun countProfilesByAccountId(accountId: String): Long

    /**
     * A default profile makes the selection point at it. A non-default one leaves the selection
     * alone, and sync then writes 0 to its is_default unless the selection already names its id.
     */
    @Transaction
    open suspend fun insertProfile(profile: ProfileRoomDataModel) {
        requireDefaultProfileDoesNotConflict(profile)
        insertProfileUnchecked(profile)
        if (profile.isDefault == 1L) {
            upsertDefaultProfileSelection(profile.accountId, profile.id)
        }
        syncDefaultFlags(profile.accountId)
    }

    @Insert
    protected abstract suspend fun insertProfileUnchecked(profile: ProfileRoomDataModel)

    /**
     * Clearing isDefault on the current default deletes the selection, leaving the account with no
     * default, so sync sets every profile's flag to 0.
     */
    @Transaction
    open suspend fun updateProfile(profile: ProfileRoomDataModel) {
        requireDefaultProfileDoesNotConflict(profile)
        updateProfileUnchecked(profile)
        if (profile.isDefault == 1L) {
            upsertDefaultProfileSelection(profile.accountId, profile.id)
        } else {
            deleteDefaultSelectionIfMatches(profile.accountId, profile.id)
        }
        syncDefaultFlags(profile.accountId)
    }

    @Update
    protected abstract suspend fun updateProfileUnchecked(profile: ProfileRoomDataModel)

    @Query(
        value = """
    UPDATE profile
    SET name = :name,
      first_name = :firstName,
      last_name = :lastName,
      gender = :gender,
      date_of_birth = :dateOfBirth,
      avatar_path = :avatarPath,
      avatar_url = :avatarUrl,
      kyc_status = :kycStatus,
      updated_at = :updatedAt
    WHERE id = :id
    """
    )
    /**
     * Writes the listed columns only; is_default, created_at and the selection table are left as
     * they are, and no sync runs.
     */
    abstract suspend fun updateProfile(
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
    )

    @Query(value = "UPDATE profile SET avatar_path = :avatarPath WHERE id = :id")
    abstract suspend fun updateAvatarPath(id: String, avatarPath: String?)

    @Query(value = "UPDATE profile SET kyc_status = :kycStatus, updated_at = :updatedAt WHERE id = :id")
    abstract suspend fun updateKycStatus(id: String, kycStatus: String, updatedAt: Long)

    /**
     * Runs no conflict check: the upsert replaces any earlier selection, and sync then moves the
     * flag from the old default to profileId.
     */
    @Transaction
    open suspend fun setDefaultProfile(accountId: String, profileId: String) {
        upsertDefaultProfileSelection(accountId, profileId)
        syncDefaultFlags(accountId)
    }

    /**
     * The ON CONFLICT(account_id) target needs a uniqueness constraint on account_id, which gives
     * one selection row per account; a second call overwrites profile_id.
     */
    @Query(
        value = """
    INSERT INTO account_default_profile_selection(account_id, profile_id)
    VALUES (:accountId, :profileId)
    ON CONFLICT(account_id) DO UPDATE SET
      profile_id = excluded.profile_id
    """
    )
    protected abstract suspend fun upsertDefaultProfileSelection(accountId: String, profileId: String)

    /**
     * Deletes only when the selection names this profile, so saving another profile as non-default
     * keeps the account's current default.
     */
    @Query(
        value = """
    DELETE FROM account_default_profile_selection
    WHERE account_id = :accountId AND profile_id = :profileId
    """
    )
    protected abstract suspend fun deleteDefaultSelectionIfMatches(accountId: String, profileId: String)

    // Marks exactly the selected profile of the account as default, all others as non-default.
    @Query(
        value = """
    UPDATE profile
    SET is_default = CASE
      WHEN id = (
        SELECT profile_id
        FROM account_default_profile_selection s
        WHERE s.account_id = profile.account_id
      ) THEN 1
      ELSE 0
    END
    WHERE account_id = :accountId
    """
    )
    /**
     * The subquery yields NULL with no selection row, id = NULL is not true, and every profile of
     * the account gets 0.
     */
    protected abstract suspend fun syncDefaultFlags(accountId: String)

    /**
     * Room matches the row to delete by primary key; the selection table is not touched here.
     */
    @Delete
    abstract suspend fun deleteProfile(profile: ProfileRoomDataModel)

    @Query(value = "DELETE FROM profile WHERE id = :id")
    abstract suspend fun deleteProfileById(id: String)

    /**
     * Inserts the row or updates it in place by id, and then handles the selection and flags just
     * as updateProfile does.
     */
    @Transaction
    open suspend fun upsertProfile(profile: ProfileRoomDataModel) {
        requireDefaultProfileDoesNotConflict(profile)
        upsertProfileById(
            id = profile.id,
            accountId = profile.accountId,
            name = profile.name,
            firstName = profile.firstName,
            lastName = profile.lastName,
            gender = profile.gender,
            dateOfBirth = profile.dateOfBirth,
            avatarPath = profile.avatarPath,
            avatarUrl = profile.avatarUrl,
            kycStatus = profile.kycStatus,
            isDefault = profile.isDefault,
            createdAt = profile.createdAt,
            updatedAt = profile.updatedAt,
        )
        if (profile.isDefault == 1L) {
            upsertDefaultProfileSelection(profile.accountId, profile.id)
        } else {
            deleteDefaultSelectionIfMatches(profile.accountId, profile.id)
        }
        syncDefaultFlags(profile.accountId)
    }

    @Query(
        value = """
    INSERT INTO profile(
      id,
      account_id,
      name,
      first_name,
      last_name,
      gender,
      date_of_birth,
      avatar_path,
      avatar_url,
      kyc_status,
      is_default,
      created_at,
      updated_at
    )
    VALUES (
      :id,
      :accountId,
      :name,
      :firstName,
      :lastName,
      :gender,
      :dateOfBirth,
      :avatarPath,
      :avatarUrl,
      :kycStatus,
      :isDefault,
      :createdAt,
      :updatedAt
    )
    ON CONFLICT(id) DO UPDATE SET
      account_id = excluded.account_id,
      name = excluded.name,
      first_name = excluded.first_name,
      last_name = excluded.last_name,
      gender = excluded.gender,
      date_of_birth = excluded.date_of_birth,
      avatar_path = excluded.avatar_path,
      avatar_url = excluded.avatar_url,
      kyc_status = excluded.kyc_status,
      is_default = excluded.is_default,
      created_at = excluded.created_at,
      updated_at = excluded.updated_at
    """
    )
    /**
     * DO UPDATE changes the existing row instead of deleting and reinserting it, and every column
     * except id takes the incoming value.
     */
    protected abstract suspend fun upsertProfileById(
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
    )

    @Query(value = "DELETE FROM profile")
    abstract suspend fun deleteAllProfiles()

    private suspend fun requireDefaultProfileDoesNotConflict(profile: ProfileRoomDataModel) {
        // Non-default profiles can never conflict, so the query is skipped.
        if (profile.isDefault != 1L) return
        val conflictingProfileId = selectConflictingDefaultProfileId(
            accountId = profile.accountId,
            profileId = profile.id,
        )
        // check throws IllegalStateException, and the caller's transaction rolls back. Example:
        // the selection for account X names P1, so saving P2 with isDefault 1 finds P1 and throws,
        // while saving P1 again finds nothing and passes.
        check(conflictingProfileId == null) {
            "Only one default profile is allowed per account"
        }
    }

    @Query(
        value = """
    SELECT profile_id
    FROM account_default_profile_selection
    WHERE account_id = :accountId AND profile_id != :profileId
    LIMIT 1
    """
    )
    /**
     * Leaves out the profile's own id, so saving the current default again is not a conflict.
     */
    protected abstract suspend fun selectConflictingDefaultProfileId(
        accountId: String,
        profileId: String,
    ): String?
}
