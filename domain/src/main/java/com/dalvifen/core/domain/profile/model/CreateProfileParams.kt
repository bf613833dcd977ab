/*
 * Bundles the inputs for creating a profile under an account; only id, accountId and name must be
 * given.
 */
package com.dalvifen.core.domain.profile.model

import com.dalvifen.core.common.Uuid

data class CreateProfileParams(
    val id: Uuid,
    val accountId: Uuid,
    val name: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val gender: Gender? = null,
    val dateOfBirth: String? = null,
    val avatarPath: String? = null,
    val avatarUrl: String? = null,
    val isDefault: Boolean = false
)
