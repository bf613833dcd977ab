/*
 * Serializable device record in which only the device name and public key are required.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDataModel(
    val userId: String? = null,
    val deviceName: String,
    val publicKey: String,
    val lastSeenAt: String? = null,
)
