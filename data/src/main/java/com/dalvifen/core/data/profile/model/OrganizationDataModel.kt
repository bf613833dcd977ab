package com.dalvifen.core.data.profile.model

import kotlinx.serialization.Serializable

/**
 * An organization listed on a profile response; nothing reads it yet, so every field is optional.
 */
@Serializable
data class OrganizationDataModel(
    val id: String? = null,
    val name: String? = null,
)
