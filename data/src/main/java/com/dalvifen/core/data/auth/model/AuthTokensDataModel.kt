/*
 * Serializable pair of access and refresh tokens, each an AuthTokenDataModel.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokensDataModel(
    val accessToken: AuthTokenDataModel,
    val refreshToken: AuthTokenDataModel
)
