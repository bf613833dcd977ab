/*
 * Immutable value holding a device's id and display name, optional platform, model and
 * manufacturer that default to null, and two timestamps.
 */
package com.dalvifen.core.data.db

import kotlin.time.Instant

data class KnownDeviceWriteModel(
    val deviceId: String,
    val displayName: String,
    val platform: String? = null,
    val model: String? = null,
    val manufacturer: String? = null,
    val createdAt: Instant,
    val lastActiveAt: Instant,
)
