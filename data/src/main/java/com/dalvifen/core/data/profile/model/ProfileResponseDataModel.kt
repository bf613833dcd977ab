/*
 * Holds a decoded profile payload: an id read through UuidSerializer, optional name, image and KYC
 * fields, and lists of emails and organizations.
 */
package com.dalvifen.core.data.profile.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.UuidSerializer
import kotlinx.serialization.Serializable

/**
 * Fields missing from the input fall back to null or empty lists, but id has no default, so input
 * without it fails to decode.
 */
@Serializable
data class ProfileResponseDataModel(
    @Serializable(with = UuidSerializer::class)
    val id: Uuid,
    val firstName: String? = null,
    val lastName: String? = null,
    val profileImage: String? = null,
    val kycStatus: String? = null,
    val emails: List<ProfileEmailDataModel> = emptyList(),
    val organizations: List<OrganizationDataModel> = emptyList(),
)
