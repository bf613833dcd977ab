package com.dalvifen.core.presentation.ui.kyc

import com.dalvifen.core.domain.kyc.model.KycVerificationStatus

enum class KycVerificationUiStatus {
    UNVERIFIED,
    PENDING_REVIEW,
    VERIFIED;

    companion object {
        /**
         * Reads the value as the domain does (KycVerificationStatus.fromValue), so server values
         * such as "approved" give VERIFIED and "in_review" PENDING_REVIEW; null or an unknown
         * value falls back to UNVERIFIED.
         */
        fun fromValue(value: String?): KycVerificationUiStatus =
            when (KycVerificationStatus.fromValue(value)) {
                KycVerificationStatus.UNVERIFIED -> UNVERIFIED
                KycVerificationStatus.PENDING_REVIEW -> PENDING_REVIEW
                KycVerificationStatus.VERIFIED -> VERIFIED
            }
    }
}
