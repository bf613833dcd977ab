package com.dalvifen.core.domain.app.model

import com.dalvifen.core.common.Uuid

/**
 * App data approval request.
 */
data class AppDataApprovalRequest(
    val profileId: Uuid,
    val appId: Uuid,
    val userCode: String,
    val requestedData: Map<String, String>,
    val securityCode: String? = null
)
