/*
 * Describes how a KYC verification is opened, either as a workflow with vendor data or as a
 * session with a token, and both expose a url to open.
 */
package com.dalvifen.core.domain.kyc.model

sealed interface KycVerificationLaunch {
    val url: String

    data class Workflow(
        val workflowId: String,
        val vendorData: String,
        override val url: String
    ) : KycVerificationLaunch

    data class Session(
        val sessionId: String?,
        val sessionToken: String,
        override val url: String
    ) : KycVerificationLaunch {
        /**
         * Prints a placeholder in place of the session token so logging a Session does not reveal
         * it.
         */
        override fun toString(): String {
            return "Session(sessionId=$sessionId, sessionToken=[REDACTED], url=$url)"
        }
    }
}
