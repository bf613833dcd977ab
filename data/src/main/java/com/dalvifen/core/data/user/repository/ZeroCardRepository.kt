/*
 * Stores payment cards for profiles in a local data source, encrypting the card number on write
 * and decrypting it through ProfileMapper on read. Each suspend method switches to the IO
 * dispatcher and catches its own errors: it rethrows cancellation, and for any other failure it
 * logs and returns false, null or an empty list. Create, update, set-primary and delete run their
 * writes inside transactionManager, so the primary flag changes together with the row change.
 * Between them they keep one rule: a profile's first or only card is primary, and deleting the
 * primary passes the flag to the newest remaining card.
 */
package com.dalvifen.core.data.user.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.profile.mapper.ProfileMapper
import com.dalvifen.core.data.security.CardEncryption
import com.dalvifen.core.data.user.datasource.CardLocalDataSource
import com.dalvifen.core.data.user.model.CardDataModel
import com.dalvifen.core.domain.wallet.model.Card
import com.dalvifen.core.domain.wallet.model.CardType
import com.dalvifen.core.domain.wallet.repository.CardRepository
import com.dalvifen.core.domain.wallet.repository.CreateCardRequest
import com.dalvifen.core.domain.wallet.repository.UpdateCardRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ZeroCardRepository(
  private val transactionManager: TransactionManager,
  private val cardDataSource: CardLocalDataSource,
  private val cardEncryption: CardEncryption,
  private val dispatcherProvider: DispatcherProvider,
  private val timeProvider: TimeProvider
) : CardRepository {

  private val logger = Logger.withTag("ZeroCardRepository")

  /**
   * Returns true once the insert transaction finishes, and false if any step throws.
   */
  override suspend fun createCard(request: CreateCardRequest): Boolean = withContext(dispatcherProvider.io) {
    try {
      val now = timeProvider.currentTimeMillis()
      val cardType = CardType.fromCardNumber(request.cardNumber)
      val cardId = randomUuid()

      val encryptedCardNumber = cardEncryption.encrypt(request.cardNumber)

      // This read happens before the transaction starts and is used only to decide whether this is
      // the profile's first card.
      val existingCards = cardDataSource.getProfileCards(request.profileId)
      // Force primary if it's the very first card for this profile
      val isPrimary = request.isPrimary || existingCards.isEmpty()

      transactionManager.transactionWithSuspendResult {
        val cardDataModel = CardDataModel(
          id = cardId,
          profileId = request.profileId,
          cardHolderName = request.cardHolderName,
          encryptedCardNumber = encryptedCardNumber,
          expiryMonth = request.expiryMonth,
          expiryYear = request.expiryYear,
          cardType = cardType,
          isPrimary = isPrimary,
          createdAt = now,
          updatedAt = now
        )
        cardDataSource.insertCard(cardDataModel)

        // Besides storing the flag on the row, the data source is asked to make this id the
        // profile's primary card.
        if (isPrimary) {
          cardDataSource.setPrimaryCard(request.profileId, cardId)
        }
      }

      true
    } catch (e: CancellationException) {
      // Cancellation is rethrown so that the generic Exception branch does not turn a cancelled
      // coroutine into a plain false result.
      throw e
    } catch (e: Exception) {
      logger.e("Failed to create card for profile ${request.profileId}", e)
      false
    }
  }

  override suspend fun getProfileCards(profileId: Uuid): List<Card> =
    withContext(dispatcherProvider.io) {
      try {
        val cards = cardDataSource.getProfileCards(profileId)
        // Cards that the mapper cannot turn into a domain Card are left out with a warning.
        // Example: three stored cards with one failing give a list of two.
        cards.mapNotNull {
          val domainCard = ProfileMapper.toDomainModel(it, cardEncryption)
          if (domainCard == null) {
            logger.w { "Failed to decrypt card ${it.id} for profile $profileId" }
          }
          domainCard
        }
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        logger.e("Failed to get cards for profile $profileId", e)
        emptyList()
      }
    }

  override suspend fun getCardById(cardId: Uuid): Card? =
    withContext(dispatcherProvider.io) {
      try {
        // A missing row gives null without a log entry, and so does a row that the mapper returns
        // null for.
        cardDataSource.getCardById(cardId)?.let { ProfileMapper.toDomainModel(it, cardEncryption) }
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        logger.e("Failed to get card $cardId", e)
        null
      }
    }

  /**
   * The result is the transaction's Boolean, so an unknown cardId returns false without throwing.
   */
  override suspend fun updateCard(request: UpdateCardRequest): Boolean = withContext(dispatcherProvider.io) {
    try {
      val now = timeProvider.currentTimeMillis()
      val cardType = CardType.fromCardNumber(request.cardNumber)
      val encryptedCardNumber = cardEncryption.encrypt(request.cardNumber)

      transactionManager.transactionWithSuspendResult {
        // The labelled return leaves only the transaction block, which makes false that block's
        // result.
        val existingCard = cardDataSource.getCardById(request.cardId) ?: return@transactionWithSuspendResult false

        val allCards = cardDataSource.getProfileCards(existingCard.profileId)
        // If this is the only card, it MUST stay primary.
        val forcePrimary = allCards.size == 1
        val isPrimary = forcePrimary || request.isPrimary

        val updatedCard = existingCard.copy(
          cardHolderName = request.cardHolderName,
          encryptedCardNumber = encryptedCardNumber,
          expiryMonth = request.expiryMonth,
          expiryYear = request.expiryYear,
          cardType = cardType,
          isPrimary = isPrimary,
          updatedAt = now
        )

        if (isPrimary) {
          cardDataSource.setPrimaryCard(existingCard.profileId, request.cardId)
        }
        cardDataSource.updateCard(updatedCard)
        true
      }
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      logger.e("Failed to update card", e)
      false
    }
  }

  override suspend fun setPrimaryCard(profileId: Uuid, cardId: Uuid): Boolean =
    withContext(dispatcherProvider.io) {
      try {
        val card = cardDataSource.getCardById(cardId)
        // This guard stops a card that belongs to another profile from becoming this profile's
        // primary.
        if (card == null || card.profileId != profileId) {
          return@withContext false
        }
        transactionManager.transactionWithSuspendResult {
          cardDataSource.setPrimaryCard(profileId, cardId)
        }
        true
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        logger.e("Failed to set primary card", e)
        false
      }
    }

  override suspend fun deleteCard(cardId: Uuid): Boolean = withContext(dispatcherProvider.io) {
    try {
      // The card is loaded before deletion so its profileId and isPrimary flag are still available
      // afterwards.
      val card = cardDataSource.getCardById(cardId) ?: return@withContext false
      transactionManager.transactionWithSuspendResult {
        cardDataSource.deleteCard(cardId)

        // If the primary card went, or only one card remains, the most recently created remaining
        // card becomes the primary one, as with phone numbers.
        val remainingCards = cardDataSource.getProfileCards(card.profileId)
        // Example: if the primary card is deleted and the remaining cards were created at 100 and
        // 200, the card created at 200 becomes primary. If nothing remains, maxByOrNull gives null
        // and no call is made.
        if (card.isPrimary || remainingCards.size == 1) {
          remainingCards.maxByOrNull { it.createdAt }?.let { cardDataSource.setPrimaryCard(card.profileId, it.id) }
        }
      }
      true
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      logger.e("Failed to delete card", e)
      false
    }
  }

  /**
   * This is a single data-source call with no transaction and no primary-card handling.
   */
  override suspend fun deleteAllProfileCards(profileId: Uuid): Boolean =
    withContext(dispatcherProvider.io) {
      try {
        cardDataSource.deleteAllProfileCards(profileId)
        true
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        logger.e("Failed to delete all profile cards", e)
        false
      }
    }

  /**
   * Each list the data source emits is decrypted in the same way as getProfileCards, dropping
   * cards that fail to decrypt. Unlike the suspend methods, this does not switch to the IO
   * dispatcher and does not catch errors.
   */
  override fun observeProfileCards(profileId: Uuid): Flow<List<Card>> =
    cardDataSource.observeProfileCards(profileId)
      .map { cards ->
        cards.mapNotNull {
          val domainCard = ProfileMapper.toDomainModel(it, cardEncryption)
          if (domainCard == null) {
            logger.w { "Failed to decrypt card ${it.id} for profile $profileId" }
          }
          domainCard
        }
      }
      .distinctUntilChanged()
}
