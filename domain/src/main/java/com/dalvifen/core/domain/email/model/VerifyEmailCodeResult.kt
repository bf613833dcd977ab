/*
 * Checking a code ends in `Success` or a sealed `Error`; unlike sending, its errors include
 * `InvalidCode` and `CodeExpired` but no `RateLimited`.
 */
package com.dalvifen.core.domain.email.model

sealed interface VerifyEmailCodeResult {
    data object Success : VerifyEmailCodeResult

    sealed interface Error : VerifyEmailCodeResult {
        data object InvalidCode : Error
        data object CodeExpired : Error
        data object Unauthorized : Error
        data object NetworkError : Error
        data object ServerError : Error
        data object Unknown : Error
    }
}
