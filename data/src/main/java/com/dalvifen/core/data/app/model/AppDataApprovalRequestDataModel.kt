/*
 * Approval request for an app's data, with a user code and the requested key-value fields.
 */
package com.dalvifen.core.data.app.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.UuidSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AppDataApprovalRequestDataModel(
    @Serializable(UuidSerializer::class)
    val appId: Uuid,
    val userCode: String,
    val requestedData: Map<String, String>,

    val mfaCode: String? = null,
    val device: String? = null,
)
