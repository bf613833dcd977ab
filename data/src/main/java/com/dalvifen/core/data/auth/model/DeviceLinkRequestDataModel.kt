/*
 * Request body for linking a new device, sending its public key and link id under snake_case keys.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceLinkRequestDataModel(
    val signature: String,
    @SerialName("new_device_public_key") val newDevicePublicKey: String,
    @SerialName("link_id") val linkId: String,
)
