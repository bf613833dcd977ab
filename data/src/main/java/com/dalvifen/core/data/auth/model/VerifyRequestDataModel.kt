/*
 * Kotlinx-serializable request model carrying a signature and its public key.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * publicKey is encoded under the name public_key.
 */
@Serializable
data class VerifyRequestDataModel(
    val signature: String,
    @SerialName("public_key") val publicKey: String,
)
