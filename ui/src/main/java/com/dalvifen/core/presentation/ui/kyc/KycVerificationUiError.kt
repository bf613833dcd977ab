/*
 * Error kinds for KYC verification as shown by the UI.
 */
package com.dalvifen.core.presentation.ui.kyc

enum class KycVerificationUiError {
    CONFIGURATION,
    UNAVAILABLE,
    UNAUTHORIZED,
    NETWORK,
    UNKNOWN,
}
