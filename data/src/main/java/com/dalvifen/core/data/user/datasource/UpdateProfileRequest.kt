/*
 * Serializable body carrying a required name and an optional avatar.
 */
package com.dalvifen.core.data.user.datasource

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequest(
    val name: String,
    val avatar: String? = null
)
