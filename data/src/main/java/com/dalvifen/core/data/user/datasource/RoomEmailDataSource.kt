/*
 * Maps email rows between EmailDataModel and the Room model for ProfileContactRoomDao. Every write
 * runs the DAO call before markDirty with the email's id, so an exception from the DAO reaches the
 * caller and leaves nothing queued. Lookups and the observer only read.
 */
package com.dalvifen.core.data.user.datasource

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity.EMAIL
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.CREATE
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.DELETE
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.UPDATE
import com.dalvifen.core.data.db.room.dao.ProfileContactRoomDao
import com.dalvifen.core.data.db.room.mapper.toDataModel
import com.dalvifen.core.data.db.room.mapper.toDatabaseLong
import com.dalvifen.core.data.db.room.mapper.toRoomDataModel
import com.dalvifen.core.data.profile.model.EmailDataModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Email rows in the account's Room database; each write is queued as a pending EMAIL change. The
 * DAO keeps the primary selection and the is_primary flags in step.
 */
class RoomEmailDataSource(
    private val profileContactDao: ProfileContactRoomDao,
    private val pendingChangeWriteSource: PendingChangeWriteSource,
) : EmailLocalDataSource {
    override suspend fun insertProfileEmail(email: EmailDataModel) {
        profileContactDao.insertEmail(email.toRoomDataModel())
        pendingChangeWriteSource.markDirty(EMAIL, CREATE, email.id.value)
    }

    override suspend fun upsertProfileEmail(email: EmailDataModel) {
        // Queued as UPDATE whether the row is new or replaced.
        profileContactDao.upsertEmail(email.toRoomDataModel())
        pendingChangeWriteSource.markDirty(EMAIL, UPDATE, email.id.value)
    }

    override suspend fun getProfileEmails(profileId: Uuid): List<EmailDataModel> =
        profileContactDao.selectEmailsByProfileId(profileId.value).map { it.toDataModel() }

    override suspend fun getEmailsForProfiles(profileIds: List<Uuid>): List<EmailDataModel> =
        profileContactDao.selectEmailsForProfilesOrEmpty(profileIds.map { it.value }).map { it.toDataModel() }

    override suspend fun getProfileEmailById(emailId: Uuid): EmailDataModel? =
        profileContactDao.selectEmailById(emailId.value)?.toDataModel()

    override suspend fun getProfileEmailByAddress(profileId: Uuid, emailAddress: String): EmailDataModel? =
        profileContactDao.selectEmailByAddressForProfile(profileId.value, emailAddress)?.toDataModel()

    override suspend fun getPrimaryEmail(profileId: Uuid): EmailDataModel? =
        profileContactDao.selectPrimaryEmailByProfileId(profileId.value)?.toDataModel()

    override suspend fun updateProfileEmail(email: EmailDataModel) {
        profileContactDao.updateEmail(email.toRoomDataModel())
        pendingChangeWriteSource.markDirty(EMAIL, UPDATE, email.id.value)
    }

    override suspend fun updateEmailVerificationStatus(emailId: Uuid, isVerified: Boolean) {
        // The Boolean is converted with toDatabaseLong, and updatedAt comes from the system clock,
        // not from a model.
        profileContactDao.updateEmailVerificationStatus(emailId.value, isVerified.toDatabaseLong(), SystemTimeProvider.currentTimeMillis())
        pendingChangeWriteSource.markDirty(EMAIL, UPDATE, emailId.value)
    }

    override suspend fun setPrimaryEmail(profileId: Uuid, emailId: Uuid) {
        // Only emailId is queued, as UPDATE; the timestamp is the system clock at call time.
        profileContactDao.setPrimaryEmail(profileId.value, emailId.value, SystemTimeProvider.currentTimeMillis())
        pendingChangeWriteSource.markDirty(EMAIL, UPDATE, emailId.value)
    }

    override suspend fun deleteProfileEmail(emailId: Uuid) {
        // No lookup comes first, so DELETE is queued for any id once the DAO call returns.
        profileContactDao.deleteEmailById(emailId.value)
        pendingChangeWriteSource.markDirty(EMAIL, DELETE, emailId.value)
    }

    override suspend fun deleteAllProfileEmails(profileId: Uuid) {
        // Ids are collected before the bulk delete, since the rows cannot be listed afterwards.
        // Each gets its own DELETE, and an empty profile queues nothing.
        val ids = profileContactDao.selectEmailsByProfileId(profileId.value).map { it.id }
        profileContactDao.deleteAllEmailsByProfileId(profileId.value)
        ids.forEach { pendingChangeWriteSource.markDirty(EMAIL, DELETE, it) }
    }

    override fun observeProfileEmails(profileId: Uuid): Flow<List<EmailDataModel>> =
        profileContactDao.observeEmailsByProfileId(profileId.value).map { rows -> rows.map { it.toDataModel() } }
}
