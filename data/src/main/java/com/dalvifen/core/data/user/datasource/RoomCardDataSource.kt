/*
 * Maps card rows between CardDataModel and the Room model for ProfileContactRoomDao. Each write
 * calls the DAO first and then markDirty with the card's id, so a DAO exception propagates to the
 * caller and nothing is queued. Reads and the observer queue nothing.
 */
package com.dalvifen.core.data.user.datasource

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity.CARD
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.CREATE
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.DELETE
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation.UPDATE
import com.dalvifen.core.data.db.room.dao.ProfileContactRoomDao
import com.dalvifen.core.data.db.room.mapper.toDataModel
import com.dalvifen.core.data.db.room.mapper.toRoomDataModel
import com.dalvifen.core.data.user.model.CardDataModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Card rows (number already encrypted) in the account's Room database; each write is queued as a
 * pending CARD change. The DAO keeps the primary selection and the is_primary flags in step.
 */
class RoomCardDataSource(
    private val profileContactDao: ProfileContactRoomDao,
    private val pendingChangeWriteSource: PendingChangeWriteSource,
) : CardLocalDataSource {
    override suspend fun insertCard(card: CardDataModel) {
        profileContactDao.insertCard(card.toRoomDataModel())
        pendingChangeWriteSource.markDirty(CARD, CREATE, card.id.value)
    }

    /**
     * Recorded as UPDATE whether the DAO inserts or replaces the row.
     */
    override suspend fun upsertCard(card: CardDataModel) {
        profileContactDao.upsertCard(card.toRoomDataModel())
        pendingChangeWriteSource.markDirty(CARD, UPDATE, card.id.value)
    }

    override suspend fun getProfileCards(profileId: Uuid): List<CardDataModel> =
        profileContactDao.selectCardsByProfileId(profileId.value).map { it.toDataModel() }

    override suspend fun getCardsForProfiles(profileIds: List<Uuid>): List<CardDataModel> =
        profileContactDao.selectCardsForProfilesOrEmpty(profileIds.map { it.value }).map { it.toDataModel() }

    override suspend fun getCardById(cardId: Uuid): CardDataModel? =
        profileContactDao.selectCardById(cardId.value)?.toDataModel()

    override suspend fun getPrimaryCard(profileId: Uuid): CardDataModel? =
        profileContactDao.selectPrimaryCardByProfileId(profileId.value)?.toDataModel()

    override suspend fun updateCard(card: CardDataModel) {
        profileContactDao.updateCard(card.toRoomDataModel())
        pendingChangeWriteSource.markDirty(CARD, UPDATE, card.id.value)
    }

    override suspend fun setPrimaryCard(profileId: Uuid, cardId: Uuid) {
        // Only the chosen card's id is queued, and the DAO gets the system clock's current time.
        profileContactDao.setPrimaryCard(profileId.value, cardId.value, SystemTimeProvider.currentTimeMillis())
        pendingChangeWriteSource.markDirty(CARD, UPDATE, cardId.value)
    }

    override suspend fun deleteCard(cardId: Uuid) {
        // No lookup comes first: DELETE is queued for any id whose DAO delete returns normally.
        profileContactDao.deleteCardById(cardId.value)
        pendingChangeWriteSource.markDirty(CARD, DELETE, cardId.value)
    }

    override suspend fun deleteAllProfileCards(profileId: Uuid) {
        // Ids are read before the bulk delete because the rows are gone afterwards. Each one then
        // gets its own DELETE, and a profile with no cards queues nothing.
        val ids = profileContactDao.selectCardsByProfileId(profileId.value).map { it.id }
        profileContactDao.deleteAllCardsByProfileId(profileId.value)
        ids.forEach { pendingChangeWriteSource.markDirty(CARD, DELETE, it) }
    }

    override fun observeProfileCards(profileId: Uuid): Flow<List<CardDataModel>> =
        profileContactDao.observeCardsByProfileId(profileId.value).map { rows -> rows.map { it.toDataModel() } }
}
