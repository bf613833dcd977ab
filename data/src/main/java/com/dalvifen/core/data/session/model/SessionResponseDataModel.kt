/*
 * Models one session record decoded from JSON with kotlinx.serialization, with resolver methods
 * that return the device id and device name as nullable values.
 */
package com.dalvifen.core.data.session.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.UuidSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Either the "deviceId" or "device_id" key fills deviceId; device fields default to null when
 * their key is missing.
 */
@Serializable
data class SessionResponseDataModel(
    val app: AppDataModel,
    val browser: String,
    val countryCode: String,
    @JsonNames("device_id")
    val deviceId: String? = null,
    val device: String? = null,
    @Serializable(with = UuidSerializer::class)
    val id: Uuid,
    val ip: String,
    val loggedInTime: Long,
    val os: String,
) {
    // Blank values count as absent.
    fun resolvedDeviceId(): String? = deviceId?.takeIf { it.isNotBlank() }

    /**
     * A device value of "   " returns null, the same as a missing key.
     */
    fun resolvedDeviceName(): String? = device?.takeIf { it.isNotBlank() }
}
