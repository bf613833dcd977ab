package com.dalvifen.core.data.profile.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus

/**
 * A stored profile; times are epoch milliseconds.
 */
data class ProfileDataModel(
    val id: Uuid,
    val accountId: Uuid,
    val name: String,
    val firstName: String?,
    val lastName: String?,
    val gender: String?,
    val dateOfBirth: String?,
    val avatarPath: String?,
    val avatarUrl: String?,
    val kycStatus: KycVerificationStatus,
    val isDefault: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
