package com.dalvifen.core.data.backup.model

import kotlinx.serialization.Serializable

/**
 * A missing profileId (older backups) is resolved from the app's owner when merging.
 */
@Serializable
data class AppUserDataRow(
    val id: String,
    val appId: String,
    val userId: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val emailAddress: String? = null,
    val phoneNumber: String? = null,
    val gender: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val profileId: String? = null,
)
