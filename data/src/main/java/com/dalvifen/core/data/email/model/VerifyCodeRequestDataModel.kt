/*
 * Serializable body pairing an email with the code to check against it.
 */
package com.dalvifen.core.data.email.model

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeRequestDataModel(val email: String, val code: String)
