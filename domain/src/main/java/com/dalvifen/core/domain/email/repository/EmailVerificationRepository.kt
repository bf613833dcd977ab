/*
 * Declares the suspend calls for two steps: sending a verification code for a profile's email, and
 * then checking a submitted code for that profile and email.
 */
package com.dalvifen.core.domain.email.repository

import com.dalvifen.core.domain.email.model.SendVerificationCodeResult
import com.dalvifen.core.domain.email.model.VerifyEmailCodeResult

/**
 * email 인증 코드 발송 및 검증을 위한 repository
 */
interface EmailVerificationRepository {
    suspend fun sendVerificationCode(
        profileId: String,
        email: String,
    ): SendVerificationCodeResult

    /**
     * Takes the profileId and email pair plus the entered code, and reports the outcome as a
     * result type rather than throwing.
     */
    suspend fun verifyEmailCode(
        profileId: String,
        email: String,
        code: String,
    ): VerifyEmailCodeResult
}
