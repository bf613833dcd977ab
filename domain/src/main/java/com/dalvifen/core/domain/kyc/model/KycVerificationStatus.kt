/*
 * Maps loosely written KYC status strings onto three states by normalising the text before
 * matching it against known spellings.
 */
package com.dalvifen.core.domain.kyc.model

import java.util.Locale

// Spaces, underscores and hyphens are dropped so "in_review", "In Review" and "in-review" match alike.
private val KYC_STATUS_SEPARATOR_REGEX = Regex("[\\s_-]+")

enum class KycVerificationStatus {
    UNVERIFIED,
    PENDING_REVIEW,
    VERIFIED;

    companion object {
        fun fromValue(value: String?): KycVerificationStatus {
            // The value is trimmed and lowercased with the root locale so the result does not
            // depend on the device language; for example " In_Review" becomes "inreview" and maps
            // to PENDING_REVIEW, while null, blank and unknown values all give UNVERIFIED.
            return when (value?.trim()?.lowercase(Locale.ROOT)?.replace(KYC_STATUS_SEPARATOR_REGEX, "")) {
                "verified", "approved" -> VERIFIED
                "pendingreview", "inreview", "inprogress", "resubmitted" -> PENDING_REVIEW
                "notstarted", "expired", "kycexpired", "abandoned", "declined", "unverified", "" -> UNVERIFIED
                else -> UNVERIFIED
            }
        }
    }
}
