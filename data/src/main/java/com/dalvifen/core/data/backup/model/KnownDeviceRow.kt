/*
 * Serializable record of a device: id, display name, optional hardware details and two Long
 * timestamps.
 */
package com.dalvifen.core.data.backup.model

import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so input that lacks platform, model or manufacturer still
 * decodes.
 */
@Serializable
data class KnownDeviceRow(
    val deviceId: String,
    val displayName: String,
    val platform: String? = null,
    val model: String? = null,
    val manufacturer: String? = null,
    val createdAt: Long,
    val lastActiveAt: Long,
)
