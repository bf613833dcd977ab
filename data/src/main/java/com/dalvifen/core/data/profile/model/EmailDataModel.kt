package com.dalvifen.core.data.profile.model

import com.dalvifen.core.common.Uuid

/**
 * A stored email address; [profileId] is the id of the profile it belongs to.
 */
data class EmailDataModel(
    val id: Uuid,
    val profileId: Uuid,
    val emailAddress: String,
    val isVerified: Boolean,
    val isPrimary: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
