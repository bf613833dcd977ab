package com.dalvifen.core.domain.account.model

import com.dalvifen.core.common.Uuid
import kotlin.time.Instant

/**
 * Domain model for an Account.
 */
data class Account(
    val id: Uuid,
    val activeProfileId: Uuid?,
    val createdAt: Instant,
    val updatedAt: Instant
)
