/*
 * Models the result of starting a KYC verification: Success carries the launch details, and Error
 * splits failures into five singleton kinds that callers can match exhaustively.
 */
package com.dalvifen.core.domain.kyc.model

sealed interface KycStartVerificationResult {
    data class Success(
        val launch: KycVerificationLaunch
    ) : KycStartVerificationResult

    sealed interface Error : KycStartVerificationResult {
        data object Configuration : Error
        data object Unavailable : Error
        data object Unauthorized : Error
        data object Network : Error
        data object Unknown : Error
    }
}
