package com.dalvifen.core.presentation.ui.kyc

import com.dalvifen.core.domain.kyc.model.KycVerificationLaunch

/**
 * What the platform KYC launcher opens: the verification page of a started session or workflow.
 */
data class KycPlatformLaunchRequest(val launch: KycVerificationLaunch)
