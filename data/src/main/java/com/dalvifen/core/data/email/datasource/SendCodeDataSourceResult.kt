/*
 * Describes a send-code call's outcome; the sealed Error branch lets callers handle its four
 * failure kinds with exhaustive when.
 */
package com.dalvifen.core.data.email.datasource

sealed interface SendCodeDataSourceResult {
    data object Success : SendCodeDataSourceResult
    sealed interface Error : SendCodeDataSourceResult {
        data object RateLimited : Error
        data object Unauthorized : Error
        data object NetworkError : Error
        data object Unknown : Error
    }
}
