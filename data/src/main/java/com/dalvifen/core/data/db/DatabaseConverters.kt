package com.dalvifen.core.data.db

import com.dalvifen.core.domain.kyc.model.KycVerificationStatus

/**
 * Converts values to and from their database representation.
 * [KycVerificationStatus] is stored as its enum name.
 */
object DatabaseConverters {

    /**
     * Stores the enum name, so renaming a constant breaks reading rows written earlier.
     */
    fun kycVerificationStatusToDatabase(value: KycVerificationStatus): String = value.name

    /**
     * Accepts null so a missing column value still maps through fromValue instead of failing here.
     */
    fun kycVerificationStatusFromDatabase(value: String?): KycVerificationStatus = KycVerificationStatus.fromValue(value)
}
