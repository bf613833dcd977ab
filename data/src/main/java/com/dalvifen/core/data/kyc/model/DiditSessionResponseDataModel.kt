package com.dalvifen.core.data.kyc.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * A KYC session as the backend hands it out from the verification vendor (Didit). Every field may
 * be absent (a blank body gives the default instance); the vendor's snake_case keys are read as well.
 */
@Serializable
data class DiditSessionResponseDataModel(
    val success: Boolean? = null,
    @JsonNames("session_id") val sessionId: String? = null,
    @JsonNames("session_token") val sessionToken: String? = null,
    val url: String? = null,
    @JsonNames("workflow_id") val workflowId: String? = null,
    @JsonNames("vendor_data") val vendorData: String? = null,
)
