/*
 * A closed set of email verification failures; each case is a detail-free data object, so a `when`
 * over them can be exhaustive.
 */
package com.dalvifen.core.domain.email.model

sealed interface EmailVerificationError {
    data object InvalidCode : EmailVerificationError
    data object CodeExpired : EmailVerificationError
    data object RateLimited : EmailVerificationError
    data object NetworkError : EmailVerificationError
    data object ServerError : EmailVerificationError
    data object Unauthorized : EmailVerificationError
    data object Unknown : EmailVerificationError
}
