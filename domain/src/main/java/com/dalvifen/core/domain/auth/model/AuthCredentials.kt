/*
 * Bundles the access and refresh tokens issued for one user id.
 */
package com.dalvifen.core.domain.auth.model

import com.dalvifen.core.domain.network.model.Token

data class AuthCredentials(
    val accessToken: Token,
    val refreshToken: Token,
    val userId: String,
)
