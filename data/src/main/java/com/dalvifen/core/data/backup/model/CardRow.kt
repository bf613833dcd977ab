/*
 * Holds one card record as a flat serializable row, linked to a profile by profileId.
 */
package com.dalvifen.core.data.backup.model

import kotlinx.serialization.Serializable

/**
 * Property names become serialized keys, so renaming one changes the encoded form.
 */
@Serializable
data class CardRow(
    val id: String,
    val profileId: String,
    val cardHolderName: String,
    val cardNumber: String,
    val expiryMonth: Long,
    val expiryYear: Long,
    val cardType: String,
    val isPrimary: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
