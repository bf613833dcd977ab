package com.dalvifen.core.data.backup.model

import kotlinx.serialization.Serializable

/**
 * Backup row of a profile. avatarPath is a file on this machine: it stays local and is left out of
 * what is uploaded.
 */
@Serializable
data class ProfileRow(
    val id: String,
    val accountId: String,
    val name: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val gender: String? = null,
    val dateOfBirth: String? = null,
    val currencyType: String? = null,
    val isDefault: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val avatarUrl: String? = null,
    val kycStatus: String,
    val avatarPath: String? = null,
)
