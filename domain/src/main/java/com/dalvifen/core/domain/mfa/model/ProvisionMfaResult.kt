/*
 * Outcome of provisioning MFA: a Success with no data, or one of five errors grouped under Error
 * so every failure can be matched at once.
 */
package com.dalvifen.core.domain.mfa.model

sealed interface ProvisionMfaResult {
    data object Success : ProvisionMfaResult

    sealed interface Error : ProvisionMfaResult {
        data object Unauthorized : Error
        data object NetworkError : Error
        data object ServerError : Error
        data object InvalidSecret : Error
        data object Unknown : Error
    }
}
