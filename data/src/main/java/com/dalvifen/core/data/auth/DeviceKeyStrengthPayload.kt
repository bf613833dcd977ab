/*
 * Serialized payload holding the key strength flag; a missing field decodes as false.
 */
package com.dalvifen.core.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class DeviceKeyStrengthPayload(
    val currentKeyStrong: Boolean = false,
)
