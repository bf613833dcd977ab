package com.dalvifen.core.data.mfa.model

import kotlinx.serialization.Serializable

/**
 * The answer to an MFA setup: the Base32 TOTP secret the server provisioned. Other keys the server
 * sends with it (such as an otpauth URL) are skipped.
 */
@Serializable
data class MfaSetupResponseDataModel(
    val secret: String,
)
