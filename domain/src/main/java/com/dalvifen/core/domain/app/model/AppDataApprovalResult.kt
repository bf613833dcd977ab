package com.dalvifen.core.domain.app.model

/**
 * Result of app data approval.
 */
sealed interface AppDataApprovalResult {
    /**
     * Carries no data; callers only learn that approval went through.
     */
    data object Success : AppDataApprovalResult
    /**
     * Failure carries a reason so callers can tell why approval did not complete.
     */
    data class Error(val reason: ApprovalErrorReason) : AppDataApprovalResult
}
