package com.dalvifen.core.domain.auth.model

import kotlin.time.Instant

/**
 * A device of the account as kept in the local cache; platform, model and manufacturer may be
 * unknown.
 */
data class KnownDevice(
    val deviceId: String,
    val displayName: String,
    val platform: String?,
    val model: String?,
    val manufacturer: String?,
    val createdAt: Instant,
    val lastActiveAt: Instant,
)
