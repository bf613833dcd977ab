package com.dalvifen.core.data.kyc.config

/**
 * Desktop builds carry no build configuration, so the workflow id comes from the
 * `didit.workflow.id` system property.
 */
class JvmDiditWorkflowIdProvider : DiditWorkflowIdProvider {
    /**
     * Read on each call, so a property set later still applies; unset gives null.
     */
    override fun getWorkflowId(): String? = System.getProperty("didit.workflow.id")
}
