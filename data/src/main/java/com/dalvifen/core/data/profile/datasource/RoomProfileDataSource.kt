/*
 * Stores profiles through ProfileRoomDao. It converts with toRoomDataModel on the way in and
 * toDataModel on the way out, including inside each Flow emission of the observe methods, where a
 * null row stays null. The seven write methods all go through the private write helper, which runs
 * the DAO call, records a pending change keyed by the profile id, and reports the outcome as a
 * Boolean. Reads and observers never touch PendingChangeWriteSource.
 */
package com.dalvifen.core.data.profile.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import com.dalvifen.core.data.db.DatabaseConverters
import com.dalvifen.core.data.db.room.dao.ProfileRoomDao
import com.dalvifen.core.data.db.room.mapper.toDataModel
import com.dalvifen.core.data.db.room.mapper.toRoomDataModel
import com.dalvifen.core.data.profile.model.ProfileDataModel
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Profile rows in the account's Room database. Every successful write is queued as a pending
 * PROFILE change for backup sync; a failed write (such as a second default profile) is logged and
 * reported as false, and deleting a profile that isn't stored is refused.
 */
class RoomProfileDataSource(
    private val profileDao: ProfileRoomDao,
    private val pendingChangeWriteSource: PendingChangeWriteSource,
) : ProfileLocalDataSource {
    private val logger = Logger.withTag("RoomProfileDataSource")

    override suspend fun insertProfile(profile: ProfileDataModel): Boolean =
        write(profile.id, PendingChangeOperation.CREATE) { profileDao.insertProfile(profile.toRoomDataModel()) }

    /**
     * An upsert is recorded as UPDATE whether the DAO inserts a new row or replaces an existing
     * one.
     */
    override suspend fun upsertProfile(profile: ProfileDataModel): Boolean =
        write(profile.id, PendingChangeOperation.UPDATE) { profileDao.upsertProfile(profile.toRoomDataModel()) }

    override suspend fun getProfileById(profileId: Uuid): ProfileDataModel? =
        profileDao.selectProfileById(profileId.value)?.toDataModel()

    override suspend fun getProfilesByAccountId(accountId: Uuid): List<ProfileDataModel> =
        profileDao.selectProfilesByAccountId(accountId.value).map { it.toDataModel() }

    override fun observeProfile(profileId: Uuid): Flow<ProfileDataModel?> =
        profileDao.observeProfileById(profileId.value).map { it?.toDataModel() }

    override fun observeProfilesByAccountId(accountId: Uuid): Flow<List<ProfileDataModel>> =
        profileDao.observeProfilesByAccountId(accountId.value).map { rows -> rows.map { it.toDataModel() } }

    override suspend fun updateProfile(profile: ProfileDataModel): Boolean =
        write(profile.id, PendingChangeOperation.UPDATE) { profileDao.updateProfile(profile.toRoomDataModel()) }

    /**
     * A null avatarPath is handed to the DAO unchanged.
     */
    override suspend fun updateAvatarPath(profileId: Uuid, avatarPath: String?): Boolean =
        write(profileId, PendingChangeOperation.UPDATE) { profileDao.updateAvatarPath(profileId.value, avatarPath) }

    override suspend fun updateKycStatus(profileId: Uuid, kycStatus: KycVerificationStatus): Boolean =
        write(profileId, PendingChangeOperation.UPDATE) {
            // The enum goes through DatabaseConverters before the DAO sees it. updatedAt is
            // stamped from the system clock at call time, not taken from any model.
            profileDao.updateKycStatus(
                id = profileId.value,
                kycStatus = DatabaseConverters.kycVerificationStatusToDatabase(kycStatus),
                updatedAt = SystemTimeProvider.currentTimeMillis(),
            )
        }

    /**
     * The pending change is keyed by profileId alone; accountId is only passed to the DAO.
     */
    override suspend fun setDefaultProfile(accountId: Uuid, profileId: Uuid): Boolean =
        write(profileId, PendingChangeOperation.UPDATE) { profileDao.setDefaultProfile(accountId.value, profileId.value) }

    /**
     * The lookup must find a row first; because && short-circuits, a missing id returns false with
     * no DAO delete, no log line and no pending DELETE.
     */
    override suspend fun deleteProfile(profileId: Uuid): Boolean =
        profileDao.selectProfileById(profileId.value) != null &&
            write(profileId, PendingChangeOperation.DELETE) { profileDao.deleteProfileById(profileId.value) }

    /**
     * Runs block before markDirty, so a DAO exception skips the pending change entirely. markDirty
     * sits in the same try, so if it throws, the result is also false even though the DAO write
     * already ran.
     */
    private suspend fun write(profileId: Uuid, operation: PendingChangeOperation, block: suspend () -> Unit): Boolean =
        try {
            block()
            pendingChangeWriteSource.markDirty(PendingChangeEntity.PROFILE, operation, profileId.value)
            true
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than caught by the Exception branch below, so a
            // cancelled caller is not reported as a failed write.
            throw e
        } catch (e: Exception) {
            // The operation name is lowercased into the message; for example, CREATE gives
            // "Profile create failed for <id>".
            logger.e(e) { "Profile ${operation.name.lowercase()} failed for $profileId" }
            false
        }
}
