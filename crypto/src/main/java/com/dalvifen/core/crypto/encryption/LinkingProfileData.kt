/*
 * Serializable record of a user id, an optional active profile id and a device name.
 */
package com.dalvifen.core.crypto.encryption

import kotlinx.serialization.Serializable

@Serializable
data class LinkingProfileData(
    val userId: String,
    val activeProfileId: String?,
    val deviceName: String,
)
