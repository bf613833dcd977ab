package com.dalvifen.core.data.profile.model

import kotlinx.serialization.Serializable

/**
 * One email of a profile as the profile API sends and receives it; absent flags decode as false.
 */
@Serializable
data class ProfileEmailDataModel(
    val value: String,
    val isPrimary: Boolean = false,
    val isVerified: Boolean = false,
)
