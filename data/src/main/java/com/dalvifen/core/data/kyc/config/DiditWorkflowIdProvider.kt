package com.dalvifen.core.data.kyc.config

/**
 * The identity-verification workflow new KYC sessions are created for; null or blank when none is
 * configured, which makes session creation fail locally.
 */
interface DiditWorkflowIdProvider {
    /**
     * Blank counts as unconfigured just like null, so check both.
     */
    fun getWorkflowId(): String?
}
