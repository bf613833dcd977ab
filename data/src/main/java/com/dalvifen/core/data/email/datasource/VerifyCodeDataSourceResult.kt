/*
 * Describes a verify-code call's outcome, with six failure kinds grouped under the sealed Error
 * branch.
 */
package com.dalvifen.core.data.email.datasource

sealed interface VerifyCodeDataSourceResult {
    data object Success : VerifyCodeDataSourceResult
    sealed interface Error : VerifyCodeDataSourceResult {
        data object InvalidCode : Error
        data object CodeExpired : Error
        data object Unauthorized : Error
        data object NetworkError : Error
        /**
         * Only variant with a payload, whose message may be null.
         */
        data class ServerError(val message: String?) : Error
        data object Unknown : Error
    }
}
