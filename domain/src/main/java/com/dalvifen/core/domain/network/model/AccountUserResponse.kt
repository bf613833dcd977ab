/*
 * Pairs the access token and refresh token carried by one account response.
 */
package com.dalvifen.core.domain.network.model

data class AccountUserResponse(
    val accessToken: Token,
    val refreshToken: Token,
)
