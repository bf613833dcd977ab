/*
 * Suspend contract for starting a profile's KYC verification and setting its verification status,
 * which answers with a Boolean.
 */
package com.dalvifen.core.domain.kyc.repository

import com.dalvifen.core.domain.kyc.model.KycStartVerificationResult
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus

interface KycRepository {
    suspend fun startVerification(profileId: String): KycStartVerificationResult
    suspend fun updateVerificationStatus(profileId: String, status: KycVerificationStatus): Boolean
}
