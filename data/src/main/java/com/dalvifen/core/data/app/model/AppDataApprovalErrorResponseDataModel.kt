/*
 * Serializable error body whose fields all default to null, so missing keys still decode.
 */
package com.dalvifen.core.data.app.model

import kotlinx.serialization.Serializable

@Serializable
data class AppDataApprovalErrorResponseDataModel(
    val error: String? = null,
    val reason: String? = null,
    val devError: String? = null
)
