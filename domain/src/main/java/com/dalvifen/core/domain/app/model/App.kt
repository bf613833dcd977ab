package com.dalvifen.core.domain.app.model

import com.dalvifen.core.common.Uuid
import kotlin.time.Instant

/**
 * Domain model for an App.
 */
data class App(
    val id: Uuid,
    val name: String,
    val iconUrl: String?,
    val websiteUrl: String,
    val profileId: Uuid,
    val lastAccessed: Instant,
    val createdAt: Instant,
    val updatedAt: Instant
)
