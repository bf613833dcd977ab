/*
 * Maps both token data models to the domain Token, wrapping id strings in Uuid and turning
 * timestamps into milliseconds.
 */
package com.dalvifen.core.data.auth.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.network.model.Token

internal fun AuthTokenDataModel.toDomainToken(): Token = Token(
    id = Uuid(id),
    value = this.value,
    userId = Uuid(userId),
    type = type,
    issuer = issuer,
    issuedAt = issuedAt.normalizeEpochMillis(),
    expiresAt = expiresAt.normalizeEpochMillis(),
    notBefore = notBefore.normalizeEpochMillis(),
)

/**
 * Here every timestamp is treated as seconds and multiplied by 1000, with no threshold check.
 */
internal fun RefreshAccessTokenDataModel.toDomainToken(): Token = Token(
    id = Uuid(jti),
    value = this.value,
    userId = Uuid(userId),
    type = type,
    issuer = iss,
    issuedAt = iat * 1000L,
    expiresAt = exp * 1000L,
    notBefore = nbf * 1000L,
)

// Values below the threshold are taken as epoch seconds and converted to milliseconds.
private fun Long.normalizeEpochMillis(): Long =
    if (this < 10_000_000_000L) {
        // For example, 1_700_000_000 is below 10_000_000_000, so it becomes 1_700_000_000_000.
        this * 1000L
    } else {
        // For example, 1_700_000_000_000 is at or above the threshold and passes through
        // unchanged.
        this
    }
