package com.dalvifen.core.domain.mfa.repository

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.mfa.model.ConsumedMfaCode
import com.dalvifen.core.domain.mfa.model.GenerateMfaCodeResult
import com.dalvifen.core.domain.mfa.model.ProvisionMfaResult
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages provisioning, generating and consuming MFA codes.
 */
interface MfaRepository {
    /** Provisions MFA for the given profile. */
    suspend fun provisionProfile(
        profileId: Uuid,
        profileName: String
    ): ProvisionMfaResult

    /**
     * Attempts to generate a one-shot MFA code.
     */
    suspend fun generateCode(): GenerateMfaCodeResult

    /** Marks a generated code as consumed for the window starting at [windowStartMillis]. */
    suspend fun markCodeConsumed(code: String, windowStartMillis: Long)

    /** Observes the most recently consumed code. */
    fun observeConsumedCode(): StateFlow<ConsumedMfaCode?>

    /** Returns true when an MFA secret exists. */
    suspend fun hasSecret(): Boolean

    /** Clears the MFA secret. */
    suspend fun clearSecret(): Boolean
}
