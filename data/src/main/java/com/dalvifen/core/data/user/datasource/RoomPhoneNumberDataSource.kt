/*
 * Maps phone number rows between PhoneNumberDataModel and the Room model for
 * ProfileContactRoomDao. Writes call the DAO and then markDirty with the number's id, in that
 * order, so a failing DAO call throws to the caller with no pending change recorded. Reads, the
 * by-number lookup and the observer queue nothing.
 */
package com.dalvifen.core.data.user.datasource

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity.PHONE_NUMBER
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.CREATE
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.DELETE
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.UPDATE
import com.dalvifen.core.data.db.room.dao.ProfileContactRoomDao
import com.dalvifen.core.data.db.room.mapper.toDataModel
import com.dalvifen.core.data.db.room.mapper.toRoomDataModel
import com.dalvifen.core.data.profile.model.PhoneNumberDataModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Phone number rows in the account's Room database; each write is queued as a pending
 * PHONE_NUMBER change. The DAO keeps the primary selection and the is_primary flags in step.
 */
class RoomPhoneNumberDataSource(
    private val profileContactDao: ProfileContactRoomDao,
    private val pendingChangeWriteSource: PendingChangeWriteSource,
) : PhoneNumberLocalDataSource {
    override suspend fun insertPhoneNumber(phoneNumber: PhoneNumberDataModel) {
        profileContactDao.insertPhoneNumber(phoneNumber.toRoomDataModel())
        pendingChangeWriteSource.markDirty(PHONE_NUMBER, CREATE, phoneNumber.id.value)
    }

    override suspend fun upsertPhoneNumber(phoneNumber: PhoneNumberDataModel) {
        // An upsert is queued as UPDATE, even when it creates the row.
        profileContactDao.upsertPhoneNumber(phoneNumber.toRoomDataModel())
        pendingChangeWriteSource.markDirty(PHONE_NUMBER, UPDATE, phoneNumber.id.value)
    }

    override suspend fun getProfilePhoneNumbers(profileId: Uuid): List<PhoneNumberDataModel> =
        profileContactDao.selectPhoneNumbersByProfileId(profileId.value).map { it.toDataModel() }

    override suspend fun getPhoneNumbersForProfiles(profileIds: List<Uuid>): List<PhoneNumberDataModel> =
        profileContactDao.selectPhoneNumbersForProfilesOrEmpty(profileIds.map { it.value }).map { it.toDataModel() }

    override suspend fun getPhoneNumberById(phoneNumberId: Uuid): PhoneNumberDataModel? =
        profileContactDao.selectPhoneNumberById(phoneNumberId.value)?.toDataModel()

    override suspend fun getPhoneNumberByNumber(profileId: Uuid, number: String): PhoneNumberDataModel? =
        profileContactDao.selectPhoneNumberByNumberForProfile(profileId.value, number)?.toDataModel()

    override suspend fun getPrimaryPhoneNumber(profileId: Uuid): PhoneNumberDataModel? =
        profileContactDao.selectPrimaryPhoneNumberByProfileId(profileId.value)?.toDataModel()

    override suspend fun updatePhoneNumber(phoneNumber: PhoneNumberDataModel) {
        profileContactDao.updatePhoneNumber(phoneNumber.toRoomDataModel())
        pendingChangeWriteSource.markDirty(PHONE_NUMBER, UPDATE, phoneNumber.id.value)
    }

    override suspend fun setPrimaryPhoneNumber(profileId: Uuid, phoneNumberId: Uuid) {
        // The DAO receives the system clock's current time, and only phoneNumberId is queued.
        profileContactDao.setPrimaryPhoneNumber(profileId.value, phoneNumberId.value, SystemTimeProvider.currentTimeMillis())
        pendingChangeWriteSource.markDirty(PHONE_NUMBER, UPDATE, phoneNumberId.value)
    }

    override suspend fun deletePhoneNumber(phoneNumberId: Uuid) {
        // DELETE is queued without first checking that the row existed.
        profileContactDao.deletePhoneNumberById(phoneNumberId.value)
        pendingChangeWriteSource.markDirty(PHONE_NUMBER, DELETE, phoneNumberId.value)
    }

    override suspend fun deleteAllPhoneNumbers(profileId: Uuid) {
        // Listing the ids must come before the bulk delete, which removes the rows they come from.
        // Each id is then queued as its own DELETE, and none are queued for an empty profile.
        val ids = profileContactDao.selectPhoneNumbersByProfileId(profileId.value).map { it.id }
        profileContactDao.deleteAllPhoneNumbersByProfileId(profileId.value)
        ids.forEach { pendingChangeWriteSource.markDirty(PHONE_NUMBER, DELETE, it) }
    }

    override fun observeProfilePhoneNumbers(profileId: Uuid): Flow<List<PhoneNumberDataModel>> =
        profileContactDao.observePhoneNumbersByProfileId(profileId.value).map { rows -> rows.map { it.toDataModel() } }
}
