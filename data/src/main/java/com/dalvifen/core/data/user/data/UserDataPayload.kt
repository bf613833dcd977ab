/*
 * Holds a user's id, active profile id and access and refresh tokens as a serializable record,
 * with UUIDs encoded by UuidSerializer.
 */
package com.dalvifen.core.data.user.data

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.UuidSerializer
import com.dalvifen.core.data.network.TokenDataModel
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input lacking any key still decodes.
 */
@Serializable
data class UserDataPayload(
    @Serializable(with = UuidSerializer::class)
    val id: Uuid? = null,
    @Serializable(with = UuidSerializer::class)
    val activeProfileId: Uuid? = null,
    val accessToken: TokenDataModel? = null,
    val refreshToken: TokenDataModel? = null
)
