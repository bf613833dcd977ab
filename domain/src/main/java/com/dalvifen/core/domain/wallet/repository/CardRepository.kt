/*
 * Declares the storage contract for payment cards grouped by profile: suspending create, read,
 * update and delete calls, plus choosing a primary card.
 */
package com.dalvifen.core.domain.wallet.repository

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.wallet.model.Card

import kotlinx.coroutines.flow.Flow

interface CardRepository {
    suspend fun createCard(request: CreateCardRequest): Boolean
    suspend fun getProfileCards(profileId: Uuid): List<Card>
    suspend fun getCardById(cardId: Uuid): Card?
    suspend fun updateCard(request: UpdateCardRequest): Boolean
    suspend fun setPrimaryCard(profileId: Uuid, cardId: Uuid): Boolean
    suspend fun deleteCard(cardId: Uuid): Boolean
    suspend fun deleteAllProfileCards(profileId: Uuid): Boolean
    /**
     * Not suspending: callers get the Flow at once and collect it in their own coroutine.
     */
    fun observeProfileCards(profileId: Uuid): Flow<List<Card>>
}
