/*
 * Serializable token data; no property has a default, so decoding fails unless every key is
 * present.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshAccessTokenDataModel(
    val exp: Long,
    val iat: Long,
    val iss: String,
    val jti: String,
    val nbf: Long,
    val type: String,
    val userId: String,
    val value: String
)
