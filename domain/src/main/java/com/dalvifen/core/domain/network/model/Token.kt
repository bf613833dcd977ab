package com.dalvifen.core.domain.network.model

import com.dalvifen.core.common.Uuid

/**
 * An issued access or refresh token; times are epoch milliseconds.
 */
data class Token(
    val expiresAt: Long,
    val id: Uuid,
    val issuedAt: Long,
    val issuer: String,
    val notBefore: Long,
    val type: String,
    val userId: Uuid,
    val value: String,
)
