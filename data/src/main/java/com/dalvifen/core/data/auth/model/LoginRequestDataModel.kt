/*
 * Serializable login request carrying a device, recovery public key and signature.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestDataModel(
    val device: DeviceDataModel,
    val recoveryPublicKey: String,
    val signature: String
)
