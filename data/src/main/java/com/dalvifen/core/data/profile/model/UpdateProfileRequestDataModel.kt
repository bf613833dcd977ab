package com.dalvifen.core.data.profile.model

import kotlinx.serialization.Serializable

/**
 * Body of the profile PATCH; a null field is left unchanged by the server, while emails is always
 * sent and replaces the profile's list.
 */
@Serializable
data class UpdateProfileRequestDataModel(
    val firstName: String? = null,
    val lastName: String? = null,
    val avatarUrl: String? = null,
    val emails: List<ProfileEmailDataModel>,
)
