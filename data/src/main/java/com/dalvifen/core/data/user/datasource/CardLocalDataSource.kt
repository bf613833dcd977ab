/*
 * Declares a suspending storage contract for the cards of each profile, with single and batch
 * reads, a primary-card lookup and setter, updates, deletes, and one Flow-based query for watching
 * a profile's cards.
 */
package com.dalvifen.core.data.user.datasource

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.user.model.CardDataModel
import kotlinx.coroutines.flow.Flow

/**
 * Interface for local operations on Card entities.
 */
interface CardLocalDataSource {
    suspend fun insertCard(card: CardDataModel)
    suspend fun upsertCard(card: CardDataModel)
    suspend fun getProfileCards(profileId: Uuid): List<CardDataModel>
    /**
     * Takes a list of profile ids, so cards for several profiles come back as one flat list.
     */
    suspend fun getCardsForProfiles(profileIds: List<Uuid>): List<CardDataModel>
    suspend fun getCardById(cardId: Uuid): CardDataModel?
    suspend fun getPrimaryCard(profileId: Uuid): CardDataModel?
    suspend fun updateCard(card: CardDataModel)
    suspend fun setPrimaryCard(profileId: Uuid, cardId: Uuid)
    suspend fun deleteCard(cardId: Uuid)
    suspend fun deleteAllProfileCards(profileId: Uuid)

    // Observable queries
    fun observeProfileCards(profileId: Uuid): Flow<List<CardDataModel>>
}
