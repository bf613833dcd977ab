/*
 * Holds one stored card row for a profile, keeping the card number only in encrypted form.
 */
package com.dalvifen.core.data.user.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.wallet.model.CardType

/**
 * profileId ties each card to its owning profile.
 */
data class CardDataModel(
    val id: Uuid,
    val profileId: Uuid,
    val cardHolderName: String,
    val encryptedCardNumber: String,
    val expiryMonth: Int,
    val expiryYear: Int,
    val cardType: CardType,
    val isPrimary: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
