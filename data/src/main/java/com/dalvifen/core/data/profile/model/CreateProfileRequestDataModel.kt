package com.dalvifen.core.data.profile.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.UuidSerializer
import kotlinx.serialization.Serializable

/**
 * Body of the create-profile call; id repeats the "profileID" query parameter and gender is the
 * enum constant name.
 */
@Serializable
data class CreateProfileRequestDataModel(
    @Serializable(with = UuidSerializer::class)
    val id: Uuid,
    val name: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val gender: String? = null,
    val dateOfBirth: String? = null,
    val isDefault: Boolean = false,
)
