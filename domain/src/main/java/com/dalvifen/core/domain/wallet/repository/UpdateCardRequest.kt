/*
 * Input to updateCard, naming the card by cardId; unlike CreateCardRequest, isPrimary has no
 * default.
 */
package com.dalvifen.core.domain.wallet.repository

import com.dalvifen.core.common.Uuid

data class UpdateCardRequest(
    val cardId: Uuid,
    val cardHolderName: String,
    val cardNumber: String,
    val expiryMonth: Int,
    val expiryYear: Int,
    val isPrimary: Boolean
)
