/*
 * Holds one wallet card linked to a profile, with its number, expiry, type and primary flag.
 */
package com.dalvifen.core.domain.wallet.model

import com.dalvifen.core.common.Uuid

data class Card(
    val id: Uuid,
    val profileId: Uuid,
    val cardHolderName: String,
    val cardNumber: String,
    val expiryMonth: Int,
    val expiryYear: Int,
    val cardType: CardType,
    val isPrimary: Boolean
)
