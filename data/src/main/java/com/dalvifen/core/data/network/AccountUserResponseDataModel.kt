/*
 * Serializable holder pairing the access and refresh tokens from an account response.
 */
package com.dalvifen.core.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountUserResponseDataModel(
    val accessToken: TokenDataModel,
    val refreshToken: TokenDataModel,
)
