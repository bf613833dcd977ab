package com.dalvifen.core.domain.app.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.profile.model.Gender
import kotlin.time.Instant

/**
 * The user data one app holds for a profile; each personal field is null when unset.
 */
data class AppUserData(
    val id: Uuid,
    val appId: Uuid,
    val userId: Uuid,
    val firstName: String?,
    val lastName: String?,
    val emailAddress: String?,
    val phoneNumber: String?,
    val gender: Gender?,
    val createdAt: Instant,
    val updatedAt: Instant
)
