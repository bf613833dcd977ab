/*
 * Serializable request holding two public keys and a device name, all required.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequestDataModel(
    val recoveryPublicKey: String,
    val devicePublicKey: String,
    val deviceName: String
)
