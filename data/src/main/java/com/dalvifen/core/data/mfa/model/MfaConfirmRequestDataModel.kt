package com.dalvifen.core.data.mfa.model

import kotlinx.serialization.Serializable

/**
 * Body of the MFA confirmation: a code generated from the secret just provisioned.
 */
@Serializable
data class MfaConfirmRequestDataModel(
    val code: String,
)
