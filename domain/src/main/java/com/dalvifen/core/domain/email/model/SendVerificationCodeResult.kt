/*
 * Sending a verification code ends in `Success` or one of five `Error` cases, and the nested
 * sealed `Error` lets callers match any failure at once.
 */
package com.dalvifen.core.domain.email.model

sealed interface SendVerificationCodeResult {
    data object Success : SendVerificationCodeResult

    sealed interface Error : SendVerificationCodeResult {
        data object RateLimited : Error
        data object Unauthorized : Error
        data object NetworkError : Error
        data object ServerError : Error
        data object Unknown : Error
    }
}
