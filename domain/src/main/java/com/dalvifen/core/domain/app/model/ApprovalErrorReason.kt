/*
 * Lists every reason an approval attempt can fail as a closed set, so an exhaustive `when` over it
 * must handle each case.
 */
package com.dalvifen.core.domain.app.model

sealed interface ApprovalErrorReason {
    data object NetworkError : ApprovalErrorReason
    data object InvalidRequestData : ApprovalErrorReason
    data object ExpiredRequest : ApprovalErrorReason
    data object AlreadyApproved : ApprovalErrorReason
    data object Denied : ApprovalErrorReason

    data object Unauthorized : ApprovalErrorReason
    data object ServerError : ApprovalErrorReason
    data object Unknown : ApprovalErrorReason

    /**
     * The only case carrying data; as a data class, two instances with equal message text compare
     * equal.
     */
    data class BadRequest(val message: String) : ApprovalErrorReason

    data object UnverifiedEmail : ApprovalErrorReason
    data object SecurityCodeRejected : ApprovalErrorReason
    data object SecurityCodeMismatch : ApprovalErrorReason
    data object MultiFactorUnavailable : ApprovalErrorReason
}
