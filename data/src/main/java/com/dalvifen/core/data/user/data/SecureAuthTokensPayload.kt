/*
 * Holds the access and refresh tokens in one kotlinx-serializable value, so both are encoded and
 * decoded together.
 */
package com.dalvifen.core.data.user.data

import com.dalvifen.core.data.network.TokenDataModel
import kotlinx.serialization.Serializable

@Serializable
data class SecureAuthTokensPayload(
    val accessToken: TokenDataModel,
    val refreshToken: TokenDataModel,
)
