/*
 * A stored phone number linked to a profile, with a primary flag and timestamps; the number is a
 * plain String, not a PhoneNumber.
 */
package com.dalvifen.core.domain.profile.model

import com.dalvifen.core.common.Uuid
import kotlin.time.Instant

data class PhoneNumberDetails(
    val id: Uuid,
    val profileId: Uuid,
    val phoneNumber: String,
    val isPrimary: Boolean,
    val createdAt: Instant,
    val updatedAt: Instant
)
