/*
 * Holds one stored email address of a profile, with its verification and primary flags and
 * timestamps.
 */
package com.dalvifen.core.domain.profile.model

import com.dalvifen.core.common.Uuid
import kotlin.time.Instant

data class Email(
    val id: Uuid,
    val profileId: Uuid,
    val emailAddress: String,
    val isVerified: Boolean,
    val isPrimary: Boolean,
    val createdAt: Instant,
    val updatedAt: Instant
)
