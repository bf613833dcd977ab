/*
 * Holds one known device's details, with snake_case JSON names for the key, timestamps and display
 * name. Its serialization uses DeviceInfoDataModelSerializer rather than the generated serializer.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = DeviceInfoDataModelSerializer::class)
data class DeviceInfoDataModel(
    val id: String,
    val name: String,
    @SerialName("public_key") val publicKey: String,
    @SerialName("created_at") val createdAt: Long,
    @SerialName("last_active") val lastActive: Long,
    @SerialName("display_name") val displayName: String? = null,
    val platform: String? = null,
    val model: String? = null,
    val manufacturer: String? = null,
)
