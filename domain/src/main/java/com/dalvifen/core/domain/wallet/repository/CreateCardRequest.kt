/*
 * Input to createCard; isPrimary defaults to false, so callers opt in to primary.
 */
package com.dalvifen.core.domain.wallet.repository

import com.dalvifen.core.common.Uuid

data class CreateCardRequest(
    val profileId: Uuid,
    val cardHolderName: String,
    val cardNumber: String,
    val expiryMonth: Int,
    val expiryYear: Int,
    val isPrimary: Boolean = false
)
