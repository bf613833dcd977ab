/*
 * Immutable record of one user's details for an app within a profile, keyed by Uuid ids; every
 * name and contact field may be null.
 */
package com.dalvifen.core.data.app.model

import com.dalvifen.core.common.Uuid

data class AppUserDataModel(
    val id: Uuid,
    val profileId: Uuid,
    val appId: Uuid,
    val userId: Uuid,
    val firstName: String?,
    val lastName: String?,
    val emailAddress: String?,
    val phoneNumber: String?,
    val gender: String?,
    val createdAt: Long,
    val updatedAt: Long
)
