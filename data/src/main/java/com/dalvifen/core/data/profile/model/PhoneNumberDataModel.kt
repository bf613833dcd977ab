package com.dalvifen.core.data.profile.model

import com.dalvifen.core.common.Uuid

/**
 * A stored phone number; [profileId] is the id of the profile it belongs to.
 */
data class PhoneNumberDataModel(
    val id: Uuid,
    val profileId: Uuid,
    val phoneNumber: String,
    val isPrimary: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
