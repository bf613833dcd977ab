/*
 * Serializable body with one email field, for requesting a verification code.
 */
package com.dalvifen.core.data.email.model

import kotlinx.serialization.Serializable

@Serializable
data class SendVerificationCodeRequestDataModel(val email: String)
