package com.dalvifen.core.data.kyc.repository

import com.dalvifen.core.data.kyc.model.DiditSessionResponseDataModel
import com.dalvifen.core.domain.kyc.model.KycVerificationLaunch

/**
 * What the verification page is opened with: a session (its token and URL) when the answer carries
 * one, else a workflow (its id, vendor data and URL); null when neither is complete.
 */
internal fun DiditSessionResponseDataModel.toSessionLaunchOrNull(): KycVerificationLaunch? {
    // Blank counts as missing everywhere here; both launch forms need a URL.
    val url = url?.takeIf { it.isNotBlank() } ?: return null
    // A token wins over the workflow fields; sessionId may still be null in the result.
    sessionToken?.takeIf { it.isNotBlank() }?.let { token ->
        return KycVerificationLaunch.Session(sessionId?.takeIf { it.isNotBlank() }, token, url)
    }
    // Example: url and workflowId present but vendorData blank gives null.
    val workflowId = workflowId?.takeIf { it.isNotBlank() } ?: return null
    val vendorData = vendorData?.takeIf { it.isNotBlank() } ?: return null
    return KycVerificationLaunch.Workflow(workflowId, vendorData, url)
}
