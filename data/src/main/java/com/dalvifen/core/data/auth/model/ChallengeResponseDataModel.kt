/*
 * Serializable holder for a single nonce string, with no other fields.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class ChallengeResponseDataModel(
    val nonce: String
)
